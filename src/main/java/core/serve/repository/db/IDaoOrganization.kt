/*
 * Declares the Room queries for a three-table store of companies, departments and employees. It
 * covers whole-table deletes, lookups by id or by parent, pattern searches on name and letters
 * columns, and one joined employee lookup by phone. A single insert writes all three lists
 * together. IDaoOrganization_Impl supplies the method bodies.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import core.serve.vo.EmployeeInfo

@Dao
interface IDaoOrganization {
    @Query("DELETE FROM Company")
    fun deleteCompany()

    @Query("DELETE FROM Department")
    fun deleteDepartment()

    @Query("DELETE FROM Employee")
    fun deleteEmployee()

    /**
     * The implementation returns an empty list, not null, when there are no rows.
     */
    @Query("SELECT * FROM Company ORDER BY position")
    fun queryCompanyList(): List<Company>?

    @Query("SELECT * FROM Company WHERE companyId=:companyId")
    fun queryCompany(companyId: Long): Company?

    @Query("SELECT * FROM Department WHERE companyId=:companyId AND parentId=:parentId")
    fun queryDepartmentList(companyId: Long, parentId: Long): List<Department>

    @Query("SELECT * FROM Employee WHERE companyId=:companyId AND departmentId=:departmentId ORDER BY position")
    fun queryEmployeeList(companyId: Long, departmentId: Long): List<Employee>

    /**
     * The same pattern is matched against both companyName and letters, so a row qualifies when
     * either one matches. Callers supply their own % wildcards.
     */
    @Query("SELECT * FROM Company WHERE companyName LIKE :pattern OR letters LIKE :pattern")
    fun queryCompanyLike(pattern: String): List<Company>?

    @Query("SELECT * FROM Department WHERE name LIKE :pattern OR letters LIKE :pattern")
    fun queryDepartmentLike(pattern: String): List<Department>?

    @Query("SELECT * FROM Employee WHERE name LIKE :pattern OR letters LIKE :pattern")
    fun queryEmployeeLike(pattern: String): List<Employee>?

    @Query("SELECT e.*, IFNULL(d.name, '') AS departmentName FROM Employee e LEFT JOIN Department d ON d.id=e.departmentId WHERE e.companyId=:companyId AND e.phone=:phone LIMIT 1")
    fun queryEmployeeInfo(companyId: String, phone: String): EmployeeInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(companies: List<Company>, departments: List<Department>, employees: List<Employee>)
}
