/*
 * EmployeeInfo carries the same staff fields as Employee plus a department name, for passing
 * between components; it is not a Room entity and has no stored row. Unlike the other classes here
 * it parcels nullable numbers with the platform writeValue and readValue, and the constructor
 * reads every field in the order writeToParcel writes them.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import core.common.readStringNoNull

class EmployeeInfo() : Parcelable {
    var id: Long = 0
    var companyId: Long? = null
    var empId: Long? = null
    var face: String? = null
    var position: Int? = null
    @SerializedName("isHide")
    var hide: Int? = null
    var name: String? = null
    var phone: String? = null
    var username: String? = null
    var departmentId: Long? = null
    var letters: String? = null
    var companyUserId: Long? = null
    var remark: String? = null
    var departmentName: String = ""

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // readValue reads the type tag that writeValue stored, so a written null comes back null;
        // the as? cast also yields null instead of throwing if the tag held another type. The
        // class loader only matters for Parcelable or Serializable values, not boxed numbers.
        companyId = parcel.readValue(Long::class.java.classLoader) as? Long
        empId = parcel.readValue(Long::class.java.classLoader) as? Long
        face = parcel.readString()
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        hide = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        phone = parcel.readString()
        username = parcel.readString()
        departmentId = parcel.readValue(Long::class.java.classLoader) as? Long
        letters = parcel.readString()
        companyUserId = parcel.readValue(Long::class.java.classLoader) as? Long
        remark = parcel.readString()
        // departmentName is non-null with an empty default and is written last, so it must be read
        // last.
        departmentName = parcel.readStringNoNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeValue(companyId)
        parcel.writeValue(empId)
        parcel.writeString(face)
        parcel.writeValue(position)
        parcel.writeValue(hide)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(username)
        parcel.writeValue(departmentId)
        parcel.writeString(letters)
        parcel.writeValue(companyUserId)
        parcel.writeString(remark)
        parcel.writeString(departmentName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmployeeInfo> {
        override fun createFromParcel(parcel: Parcel): EmployeeInfo {
            return EmployeeInfo(parcel)
        }

        override fun newArray(size: Int): Array<EmployeeInfo?> {
            return arrayOfNulls(size)
        }
    }

}
