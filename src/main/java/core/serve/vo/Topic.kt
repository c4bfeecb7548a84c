/*
 * Holds one chat topic as a Room row keyed by topicId and as a Parcelable that can be passed
 * between Android components. A Parcel is read back strictly in the order it was written, so the
 * Parcel constructor and writeToParcel list the fields in the same sequence with matching helpers.
 * A new field must go in at the same position in both. The users member list travels in the parcel
 * but is not stored in the Topic row.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import core.common.readIntOrNull
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeIntOrNull
import core.common.writeLongOrNull

@Entity
class Topic() : Parcelable {
    // 默认是1 接收群消息
    var onNotify: Int = 1
    var managerName = ""
    /**
     * Delegating to this() runs every property initializer first, so the defaults declared further
     * down are set before these reads overwrite them.
     */
    constructor(parcel: Parcel) : this() {
        topicId = parcel.readLong()
        menu = parcel.readString()
        manager = parcel.readStringNoNull()
        name = parcel.readStringNoNull()
        thumbnail = parcel.readString()
        fixTop = parcel.readInt()
        forceTop = parcel.readInt()
        onNotify = parcel.readInt()
        reserved = parcel.readInt()
        announcement = parcel.readString()
        type = parcel.readIntOrNull()
        lastTime = parcel.readLongOrNull()
        lastSyncTime = parcel.readLongOrNull()
        username = parcel.readStringNoNull()
        orgId = parcel.readString()
        companyId = parcel.readLongOrNull()
        sort = parcel.readString()
        thumbnailUser = parcel.readString()
        lastMessage = parcel.readString()
        lastMessageTime = parcel.readLongOrNull()
        unReadCount = parcel.readIntOrNull()
        // Rebuilt through TopicUser's CREATOR companion. When writeTypedList was given null it
        // records a length of -1, and this returns null, so users stays null rather than becoming
        // empty.
        users = parcel.createTypedArrayList(TopicUser)
        groupType = parcel.readIntOrNull()
        managerName = parcel.readStringNoNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(topicId)
        parcel.writeString(menu)
        parcel.writeString(manager)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        parcel.writeInt(fixTop)
        parcel.writeInt(forceTop)
        parcel.writeInt(onNotify)
        parcel.writeInt(reserved)
        parcel.writeString(announcement)
        parcel.writeIntOrNull(type)
        parcel.writeLongOrNull(lastTime)
        parcel.writeLongOrNull(lastSyncTime)
        parcel.writeString(username)
        parcel.writeString(orgId)
        parcel.writeLongOrNull(companyId)
        parcel.writeString(sort)
        parcel.writeString(thumbnailUser)
        parcel.writeString(lastMessage)
        parcel.writeLongOrNull(lastMessageTime)
        parcel.writeIntOrNull(unReadCount)
        parcel.writeTypedList(users)
        parcel.writeIntOrNull(groupType)
        parcel.writeString(managerName) // 非空对象，需要避免null
    }
    /**
     * Primary key without autoGenerate, so a row's identity is whatever topicId the object
     * carries, including the default 0.
     */
    @PrimaryKey
    var topicId: Long = 0L
    var menu: String? = null
    var manager: String? = null
    var name: String? = null
    var thumbnail: String? = null
    var fixTop: Int = 0 // 是否置顶，默认没有置顶
    var forceTop: Int = 0 // 是否强制置顶，默认没有强制置顶
    var reserved: Int = 0
    var announcement: String? = null
    var type: Int? = null
    var lastTime: Long? = null
    var lastSyncTime: Long? = null // 最后一次同步的时间
    var username: String? = null
    var orgId: String? = null
    var companyId: Long? = null
    var sort: String? = null
    var thumbnailUser: String? = null
    var lastMessage: String? = null // 最后一次聊天数据
    var lastMessageTime: Long? = null // 最后一条消息的时间
    var unReadCount: Int? = null // 未读数
    @Ignore
    var users: List<TopicUser>? = null
    var groupType: Int? = null // 群聊类型

    /**
     * Named CREATOR so Android finds it as the class's static CREATOR field. newArray returns a
     * sized array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<Topic> {
        override fun createFromParcel(parcel: Parcel): Topic {
            return Topic(parcel)
        }

        override fun newArray(size: Int): Array<Topic?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }


}
