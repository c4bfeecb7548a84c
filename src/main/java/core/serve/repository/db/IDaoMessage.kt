/*
 * Defines the Room queries over the Message table, each scoped to one account through the gid
 * column. Paging works from an _id boundary. Older pages use _id < minId sorted descending, and
 * newer pages use _id > maxId sorted ascending. For example, minId=100 with size=20 returns the 20
 * highest ids below 100. Each paging query has a variant that matches toCompanyId instead of
 * topicId. Read state counts as unread when isRead is 0, null or 7, and the account's own messages
 * are excluded.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Message

@Dao
interface IDaoMessage {

    /**
     * With IGNORE, a message whose key conflicts with an existing row is skipped silently rather
     * than replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg item: Message)

    @Query("SELECT t.* FROM Message t where t.gid=:account and t.topicId=:topicId and t._id < :minId order by t._id desc limit :size")
    fun queryMessageList(topicId: Long, account: String, minId: Long, size: Int): List<Message>

    /**
     * Uses the same paging as queryMessageList, but the topicId argument is compared with
     * toCompanyId.
     */
    @Query("SELECT t.* FROM Message t where t.gid=:account and t.toCompanyId=:topicId and t._id < :minId order by t._id desc limit :size")
    fun queryMessageListWithCompanyId(topicId: Long, account: String, minId: Long, size: Int): List<Message>

    /**
     * The one string is matched against both the sid and the id columns.
     */
    @Query("SELECT t.* FROM Message t where t.sid=:msgId or t.id=:msgId")
    fun queryMessage(msgId: String): Message?

    @Query("SELECT t.* FROM Message t where t.gid=:account and t.topicId=:topicId and t._id > :maxId order by t._id asc limit :size")
    fun queryMessageListAsc(topicId: Long, account: String, maxId: Long, size: Int): List<Message>

    @Query("SELECT t.* FROM Message t where t.gid=:account and t.toCompanyId=:topicId and t._id > :maxId order by t._id asc limit :size")
    fun queryMessageListWithCompanyIdAsc(topicId: Long, account: String, maxId: Long, size: Int): List<Message>

    /**
     * Returns the newest row by _id, or null when the topic has no messages for this account.
     */
    @Query("SELECT t.* FROM Message t where t.gid=:account and t.topicId = :topicId order by t._id DESC LIMIT 1")
    fun getLastMessage(topicId: Long, account: String): Message?

    @Query("SELECT t.* FROM Message t where t.gid=:account and t.toCompanyId=:topicId order by t._id DESC LIMIT 1")
    fun getLastMessageWithCompanyId(topicId: Long, account: String): Message?


    @Query("SELECT id FROM Message t where t.gid=:account order by t._id DESC LIMIT 1")
    fun getLastMessageId(account: String): Long?

    @Query("SELECT MAX(_id) FROM Message")
    fun getMaxId(): Long?

    @Query("SELECT count(_id) FROM Message t where t.gid=:account and t.topicId=:topicId and t.uid!=:account and (t.isRead=0 or t.isRead is null or t.isRead=7)")
    fun queryUnReadMessage(topicId: Long, account: String): Int


    /**
     * Marks as read every unread message in the topic that someone else sent, using the same
     * unread test that queryUnReadMessage counts.
     */
    @Query("UPDATE Message SET isRead=1 where gid=:account and topicId=:topicId and uid!=:account  and (isRead=0 or isRead is null or isRead=7)")
    fun updateUnReadMessage(topicId: Long, account: String)

    /**
     * Narrows the same update to the single message whose sid equals msgId.
     */
    @Query("UPDATE Message SET isRead=1 where gid=:account and topicId=:topicId and uid!=:account and sid=:msgId and (isRead=0 or isRead is null or isRead=7)")
    fun updateUnReadMessage(topicId: Long, account: String, msgId: String)

    /**
     * Counts across all topics, and here only isRead values 0 and null count as unread.
     */
    @Query("SELECT count(_id) FROM Message t where t.gid=:account and t.uid!=:account and (t.isRead=0 or t.isRead is null)")
    fun queryUnReadMessageAll(account: String): Int

    @Query("SELECT count(_id) FROM Message t where t.gid=:account")
    fun clear(topicId: Long, account: String): Int

    /**
     * Returns the sender's messages whose status is not 1 and whose time is below maxTime, oldest
     * first.
     */
    @Query("SELECT * FROM Message where uid=:sender and status!=1 and time<:maxTime order by time asc")
    fun queryUnSendMessageListAsc(sender: String, maxTime: Long): List<Message>

    /**
     * The keyword is passed to LIKE as given, so the caller must add its own wildcards, for
     * example "%hello%".
     */
    @Query("SELECT * FROM Message where gid=:account and topicId =:topicId and msg LIKE :keyword order by time desc")
    fun queryHistory(topicId: Long, account: String, keyword: String): List<Message>
}
