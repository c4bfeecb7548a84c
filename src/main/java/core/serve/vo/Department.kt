/*
 * Department models one node of a department tree. Gson maps JSON into it, Room keeps its scalar
 * fields as a row keyed by id, and Parcelable carries it, children included, across components.
 * Child departments and employees hang off each node in lists that Room ignores. writeToParcel and
 * the parcel constructor share one field order, so both sides must change together or every later
 * field is read from the wrong position.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import core.common.readIntOrNull
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeIntOrNull
import core.common.writeLongOrNull

@Entity
class Department() : Parcelable {
    @SerializedName("title")
    var name: String = ""
    @PrimaryKey
    var id: Long = 0
    var chatIncludeChild: Int? = null
    var companyId: Long? = null
    var parentId: Long? = null
    var path: String? = null
    @SerializedName("people")
    var userCount: Int? = null
    var letters: String? = null
    @Ignore
    var departmentList: List<Department>? = null
    @Ignore
    var employeeList: List<Employee>? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readStringNoNull()
        chatIncludeChild = parcel.readIntOrNull()
        companyId = parcel.readLongOrNull()
        parentId = parcel.readLongOrNull()
        path = parcel.readStringNoNull()
        userCount = parcel.readIntOrNull()
        letters = parcel.readStringNoNull()
        // Uses this class's own CREATOR, so children are rebuilt recursively; writeTypedList wrote
        // them depth-first, each child's whole subtree before its next sibling, and reading
        // follows the same path.
        departmentList = parcel.createTypedArrayList(CREATOR)
        employeeList = parcel.createTypedArrayList(Employee.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeIntOrNull(chatIncludeChild)
        parcel.writeLongOrNull(companyId)
        parcel.writeLongOrNull(parentId)
        parcel.writeString(path)
        parcel.writeIntOrNull(userCount)
        parcel.writeString(letters)
        parcel.writeTypedList(departmentList)
        parcel.writeTypedList(employeeList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Department> {
        override fun createFromParcel(parcel: Parcel): Department {
            return Department(parcel)
        }

        override fun newArray(size: Int): Array<Department?> {
            return arrayOfNulls(size)
        }
    }


}
