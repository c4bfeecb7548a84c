/*
 * Looks up topicId in the local topic table and stops if a row exists. Otherwise it runs
 * tryMessageServeWithToken on the IO dispatcher to set up the message service and token, and
 * discards the token it returns.
 */
package core.serve.repository.net

import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TopicByIdTask(private val topicId:Long,private val impl: MessageImpl)
{
    suspend fun run()
    {
        val topic= DbCore.daoTopic.queryById(topicId)
        if(null!=topic)
        {
            return
        }

        // not cached locally, go to the message service
        withContext(Dispatchers.IO)
        {
            impl.tryMessageServeWithToken(impl)
        }
    }


}
