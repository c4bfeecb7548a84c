/*
 * Company holds one company record that Gson fills from JSON, Room stores as a table row, and
 * Android passes between components as a Parcelable. Its department and employee lists travel
 * through the parcel but are kept out of the table. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, since a Parcel holds no field names, only
 * positions.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import core.common.readIntOrNull
import core.common.readStringNoNull
import core.common.writeIntOrNull

@Entity
class Company() : Parcelable {
    @PrimaryKey
    @SerializedName("id")
    var companyId = 0L
    @SerializedName("title")
    var companyName: String? = null
    var number: Int? = null
    var letters: String? = null
    @Ignore
    val status: Boolean = false
    /**
     * Ignored by Room, so these nested lists exist only in memory, in JSON and in parcels, never
     * in the stored row.
     */
    @Ignore
    @SerializedName("departments")
    var departmentList: List<Department>? = null
    @Ignore
    @SerializedName("clerks")
    var employeeList: List<Employee>? = null
    var position: Int? = null

    constructor(parcel: Parcel) : this() {
        companyId = parcel.readLong()
        companyName = parcel.readStringNoNull()
        number = parcel.readIntOrNull()
        letters = parcel.readStringNoNull()
        // createTypedArrayList returns null when writeTypedList was given null, so a list that was
        // never set stays null across the parcel.
        departmentList = parcel.createTypedArrayList(Department.CREATOR)
        employeeList = parcel.createTypedArrayList(Employee.CREATOR)
        position = parcel.readIntOrNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(companyId)
        parcel.writeString(companyName)
        parcel.writeIntOrNull(number)
        parcel.writeString(letters)
        parcel.writeTypedList(departmentList)
        parcel.writeTypedList(employeeList)
        parcel.writeIntOrNull(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Company> {
        override fun createFromParcel(parcel: Parcel): Company {
            return Company(parcel)
        }

        override fun newArray(size: Int): Array<Company?> {
            return arrayOfNulls(size)
        }
    }

}
