/*
 * Organization groups company, department and employee lists mapped by Gson from one JSON object,
 * and passes them on together as a single Parcelable; it is not a Room entity.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 企业组织 结构
 */
class Organization() : Parcelable {
    @SerializedName("companyList")
    var companyList: List<Company>? = null
    @SerializedName("departments")
    var departmentList: List<Department>? = null
    @SerializedName("clerks")
    var employeeList: List<Employee>? = null

    constructor(parcel: Parcel) : this() {
        // Lists are read in the written order, companies, then departments, then employees; a list
        // written as null comes back null from createTypedArrayList.
        companyList = parcel.createTypedArrayList(Company.CREATOR)
        departmentList = parcel.createTypedArrayList(Department.CREATOR)
        employeeList = parcel.createTypedArrayList(Employee.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(companyList)
        parcel.writeTypedList(departmentList)
        parcel.writeTypedList(employeeList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Organization> {
        override fun createFromParcel(parcel: Parcel): Organization {
            return Organization(parcel)
        }

        override fun newArray(size: Int): Array<Organization?> {
            return arrayOfNulls(size)
        }
    }

}
