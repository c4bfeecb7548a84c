/*
 * Declares the Room reads and writes for Topic rows and their TopicUser member rows, matched by
 * topicId and filtered by the owning account's username. insertWithUser chains insert, deleteUsers
 * and insertUsers so a topic and its members are rewritten together.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import core.serve.vo.MessageTopic
import core.serve.vo.Topic
import core.serve.vo.TopicUser

@Dao
interface IDaoTopic {
    /**
     * The account's topics as conversation rows: forced, then pinned, then the latest first.
     */
    @Query("SELECT topicId AS id, type, thumbnail AS icon, name AS title, lastMessage AS news, lastMessageTime AS time FROM Topic WHERE username=:account ORDER BY forceTop DESC, fixTop DESC, lastMessageTime DESC, lastTime DESC")
    fun getMessageTopics(account: String): List<MessageTopic>

    /**
     * Only rows where reserved equals exactly 1 are returned, so 0 or any other value is left out.
     */
    @Query("SELECT * FROM Topic WHERE username=:account AND reserved=1")
    fun getReserved(account: String): List<Topic>?

    @Query("SELECT * FROM Topic WHERE topicId=:topicId")
    fun queryById(topicId: Long): Topic?

    @Query("SELECT * FROM Topic WHERE topicId=:topicId AND username=:account")
    fun getTopicById(topicId: Long, account: String): Topic?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(topic: Topic)

    /**
     * A member row that clashes on a key or unique constraint is replaced, so saving a member
     * again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUsers(vararg users: TopicUser)

    @Query("DELETE FROM TopicUser WHERE topicId=:topicId")
    fun deleteUsers(topicId: Long)

    /**
     * Stores the topic and replaces its member rows.
     */
    @Transaction
    fun insertWithUser(topic: Topic, vararg users: TopicUser) {
        insert(topic)
        // Runs before insertUsers so that old members missing from the new list are removed; in
        // the reverse order it would erase the rows just inserted.
        deleteUsers(topic.topicId)
        insertUsers(*users)
    }

    @Query("SELECT lastSyncTime FROM Topic WHERE topicId=:topicId")
    fun queryLastSyncTimeById(topicId: Long): Long?

    @Query("UPDATE Topic SET managerName=:name WHERE manager=:username")
    fun updateManagerName(username: String, name: String): Int
}
