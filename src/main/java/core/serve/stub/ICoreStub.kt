package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Each call blocks the calling thread with runBlocking until the service returns. Any exception is
 * logged and turned into null, so null means failure.
 */
class ICoreStub {

    fun createTopic(receivers: List<*>): Long? = runBlocking {
        try {
            // Null here can also mean the service returned no topic, not only that it threw.
            mTopicServe.createTopic(receivers)?.topicId
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun getWebSocketToken(): String? = runBlocking {
        try {
            mTopicServe.getWebSocketToken()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun init(
        appId: String, appKey: String, orgUrl: String,
        imUrl: String, wssUrl: String
    ): Boolean? = runBlocking {
        try {
            mCoreInfo.init(appId, appKey, orgUrl, imUrl, wssUrl)
            // This returns only true or null, never false.
            true
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun kickOutTopic(topicId: Long, users: List<*>): Boolean? = runBlocking {
        try {
            // A false from the service passes through and stays distinct from the null for an
            // exception.
            mTopicServe.kickOutTopic(topicId, users)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun loadOrganization(): Boolean? = runBlocking {
        try {
            mOrganizationServe.loadOrganization()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun loadTopicById(topicId: Long): Boolean? = runBlocking {
        try {
            mTopicServe.loadTopicById(topicId)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun loadTopicByMessage(): Boolean? = runBlocking {
        try {
            mTopicServe.refreshTopicByMessage()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun loadTopicByReserved(): Boolean? = runBlocking {
        try {
            mTopicServe.refreshTopicByReserved()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

}
