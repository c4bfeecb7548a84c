/*
 * Employee is one staff record that Gson reads from JSON, Room stores in full under its id, and
 * Android passes as a Parcelable. All fields go through the parcel in one fixed order shared by
 * writeToParcel and the parcel constructor; reordering one side alone misaligns every field after
 * it. Nullable numbers go through the OrNull helpers from core.common, each write paired with the
 * matching read.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import core.common.readIntOrNull
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeIntOrNull
import core.common.writeLongOrNull

@Entity
class Employee() : Parcelable {
    @PrimaryKey
    var id: Long = 0
    var companyId: Long? = null
    var empId: Long? = null
    var face: String? = null
    var position: Int? = null
    /**
     * JSON carries this value under the key isHide, while the Kotlin property and the Room column
     * are named hide.
     */
    @SerializedName("isHide")
    var hide: Int? = null
    var name: String? = null
    var phone: String? = null
    var username: String? = null
    var departmentId: Long? = null
    var letters: String? = null
    var companyUserId: Long? = null
    var remark: String? = null


    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        companyId = parcel.readLongOrNull()
        empId = parcel.readLongOrNull()
        // face and remark use the platform readString, which gives back null when null was
        // written.
        face = parcel.readString()
        position = parcel.readIntOrNull()
        hide = parcel.readIntOrNull()
        name = parcel.readStringNoNull()
        phone = parcel.readStringNoNull()
        username = parcel.readStringNoNull()
        departmentId = parcel.readLongOrNull()
        letters = parcel.readStringNoNull()
        companyUserId = parcel.readLongOrNull()
        remark = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLongOrNull(companyId)
        parcel.writeLongOrNull(empId)
        parcel.writeString(face)
        parcel.writeIntOrNull(position)
        parcel.writeIntOrNull(hide)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(username)
        parcel.writeLongOrNull(departmentId)
        parcel.writeString(letters)
        parcel.writeLongOrNull(companyUserId)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Kotlin emits a static CREATOR field, which Android looks
     * up to rebuild Employees, including those nested in Company and Department lists.
     */
    companion object CREATOR : Parcelable.Creator<Employee> {
        override fun createFromParcel(parcel: Parcel): Employee {
            return Employee(parcel)
        }

        override fun newArray(size: Int): Array<Employee?> {
            return arrayOfNulls(size)
        }
    }


}
