/*
 * Declares reads of a topic's member rows, plus updates that rewrite a member's nickname or
 * thumbnail in every topic that lists that member.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Query
import core.serve.vo.TopicUser

@Dao
interface IDaoTopicUser {
    /**
     * Returns one member other than account; because there is no ORDER BY, which member comes back
     * when several qualify is not fixed.
     */
    @Query("SELECT * FROM TopicUser WHERE topicId=:topicId AND member!=:account LIMIT 1")
    fun queryUserWithOutSelf(topicId: Long, account: String): TopicUser?

    @Query("SELECT * FROM TopicUser WHERE topicId=:topicId")
    fun queryByTopic(topicId: Long): List<TopicUser>

    @Query("UPDATE TopicUser SET nickname=:name, thumbnail=:face WHERE member=:username")
    fun updateUser(username: String, name: String, face: String): Int

    @Query("UPDATE TopicUser SET thumbnail=:face WHERE member=:username")
    fun updateUserFace(username: String, face: String): Int

    @Query("UPDATE TopicUser SET nickname=:name WHERE member=:username")
    fun updateUserName(username: String, name: String): Int
}
