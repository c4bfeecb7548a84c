/*
 * Message holds one chat message that Gson fills from JSON, Room stores keyed by msgId, and
 * Android moves as a Parcelable. The parcel layout is fifteen fields in a fixed order, starting
 * with ask and ending with sort, mirrored exactly between writeToParcel and the parcel
 * constructor. Nullable numbers and the java.sql.Date time go through helpers from core.common
 * that pair each write with its read.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import core.common.readDate
import core.common.readIntOrNull
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeDate
import core.common.writeIntOrNull
import core.common.writeLongOrNull
import java.sql.Date

@Entity
class Message() : Parcelable {
    var ask: Int? = null
    var code: Int? = null
    /**
     * The string msgId, not the JSON id, is the Room key; its empty default is itself a key value,
     * so messages that never received an msgId share it.
     */
    @PrimaryKey
    var msgId = ""
    var topicId: Long? = null
    var content: String? = null
    var contentType: Int? = null
    var messageType: Int? = null
    var sender: String? = null
    var messageTime: Date? = null
    var receiver: String? = null
    var read: Int? = null
    var sendState: Int? = null
    var companyId: Long? = null
    var username: String = ""
    /**
     * The JSON id lands in sort, a separate nullable Long that is not the primary key.
     */
    @SerializedName("id")
    var sort: Long? = null

    constructor(parcel: Parcel) : this() {
        ask = parcel.readIntOrNull()
        code = parcel.readIntOrNull()
        msgId = parcel.readStringNoNull()
        topicId = parcel.readLongOrNull()
        content = parcel.readStringNoNull()
        contentType = parcel.readIntOrNull()
        messageType = parcel.readIntOrNull()
        sender = parcel.readStringNoNull()
        // Dates go through a dedicated helper pair rather than writeValue, so readDate must stay
        // at the same position as writeDate.
        messageTime = parcel.readDate()
        receiver = parcel.readStringNoNull()
        read = parcel.readIntOrNull()
        sendState = parcel.readIntOrNull()
        companyId = parcel.readLongOrNull()
        username = parcel.readStringNoNull()
        sort = parcel.readLongOrNull()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeIntOrNull(ask)
        parcel.writeIntOrNull(code)
        parcel.writeString(msgId)
        parcel.writeLongOrNull(topicId)
        parcel.writeString(content)
        parcel.writeIntOrNull(contentType)
        parcel.writeIntOrNull(messageType)
        parcel.writeString(sender)
        parcel.writeDate(messageTime)
        parcel.writeString(receiver)
        parcel.writeIntOrNull(read)
        parcel.writeIntOrNull(sendState)
        parcel.writeLongOrNull(companyId)
        parcel.writeString(username)
        parcel.writeLongOrNull(sort)
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

}
