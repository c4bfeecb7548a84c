package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeLongOrNull

@Entity
class TopicUser() : Parcelable {
    /**
     * Property initializers run before this body, so any value not overwritten here keeps its
     * declared default.
     */
    constructor(parcel: Parcel) : this() {
        topicId = parcel.readLong()
        member = parcel.readStringNoNull()
        nickname = parcel.readStringNoNull()
        thumbnail = parcel.readString()
        removed = parcel.readInt()
        username = parcel.readStringNoNull()
        letters = parcel.readString()
        creator = parcel.readInt()
        id = parcel.readLongOrNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(topicId)
        parcel.writeString(member)
        parcel.writeString(nickname)
        parcel.writeString(thumbnail)
        parcel.writeInt(removed)
        parcel.writeString(username)
        parcel.writeString(letters)
        parcel.writeInt(creator)
        parcel.writeLongOrNull(id)
    }
    var topicId: Long = 0L  // 群组id

    var member: String = ""  // 成员
    var nickname: String? = null  // 昵称
    var thumbnail: String? = null // 缩略图
    /**
     * Gson fills this from the JSON key isRemoved rather than from removed.
     */
    @SerializedName("isRemoved")
    var removed: Int = 0           // 是否移除群组
    var username: String? = null
    var letters: String? = null

    /**
     * Gson fills this from the JSON key isCreator.
     */
    @SerializedName("isCreator")
    var creator: Int = 0           // 是否是群主
    /**
     * With autoGenerate and a nullable Long, a null id lets Room assign one on insert. The id is
     * written last, so a parcel copy keeps the stored key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    companion object CREATOR : Parcelable.Creator<TopicUser> {
        override fun createFromParcel(parcel: Parcel): TopicUser {
            return TopicUser(parcel)
        }

        override fun newArray(size: Int): Array<TopicUser?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
