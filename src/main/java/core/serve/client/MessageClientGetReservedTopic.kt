/*
 * Returns the current account's reserved topics, first asking the remote service to load them when
 * forceUpdate is set or nothing is stored locally. The list is always re-read from the database
 * afterwards. Service errors are only logged, and the caller gets whatever that query returns.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.ICore
import core.serve.repository.db.DbCore
import core.serve.vo.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class MessageClientGetReservedTopic(
    private val forceUpdate: Boolean,
) {

    suspend fun load(): List<Topic>? {
        // Starting from null when forced makes the check below always trigger a service load.
        var topics = if (forceUpdate) {
            null
        } else {
            DbCore.daoTopic
                .getReserved(CoreServe.account)
        }

        if (topics == null || topics.isEmpty()) {
            withContext(Dispatchers.IO) {
                var core: ICore? = null
                try {
                    core = CoreServe.mClient.getServe()
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                }
                if (core == null) {
                    // This exits only the IO block; the database is still re-read below.
                    return@withContext null
                }
                try {
                    core.loadTopicByReserved()
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                }
            }
        }

        topics = DbCore.daoTopic
            .getReserved(CoreServe.account)

        return topics
    }
}
