/*
 * Turns a topic's members into a JSON map keyed by member id, each entry holding nickname, face
 * image and removed flag. Null nicknames or thumbnails are stored as empty strings.
 */
package core.serve.client

import core.common.JSON
import core.serve.repository.db.DbCore
import core.serve.vo.DictEmployee
import java.util.HashMap

internal class MessageClientGetTopicUserDict(
    private val topicId: Long,
) {

    suspend fun load(): String? {
        val emp = try {
            val dict = HashMap<String, DictEmployee>()
            for (user in DbCore.daoTopicUser.queryByTopic(topicId)) {
                val item = DictEmployee().apply {
                    this.nickname = user.nickname ?: ""
                    this.face = user.thumbnail ?: ""
                    removed = user.removed
                }
                // A repeated member id overwrites the earlier entry, so the last row wins.
                dict[user.member] = item
            }
            dict
        } catch (exception: Exception) {
            null
        }

        return emp?.let { JSON.toJson(it) }
    }
}
