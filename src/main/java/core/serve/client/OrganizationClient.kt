package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Company
import core.serve.vo.EmployeeInfo
import core.serve.vo.Organization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

object OrganizationClient {
    /**
     * Serializes the server load and the clearing of the three organization tables so neither runs
     * while the other is in progress; the read queries below do not take this lock.
     */
    private val mMutexOrganizationLock = Mutex()

    /**
     * 加载组织机构
     * @return Boolean 是否加载成功，失败时为 null
     */
    private suspend fun loadOrganization(): Boolean? = withContext(Dispatchers.IO) {
        mMutexOrganizationLock.withLock {
            withContext(Dispatchers.IO) {
                try {
                    // Whatever the server call throws is logged and turned into a null result, so
                    // a failed load never reaches the caller as an exception.
                    return@withContext CoreServe.mClient.getServe().loadOrganization()
                } catch (e: Exception) {
                    Timber.e(e)
                }
                return@withContext null
            }
        }
    }

    /**
     * 清空组织机构
     */
    suspend fun clearOrganization() {
        withContext(Dispatchers.IO) {
            mMutexOrganizationLock.withLock {
                val daoOrganization = DbCore.daoOrganization
                // All three deletions run inside one lock hold, so a concurrent loadOrganization
                // cannot write between them.
                daoOrganization.deleteCompany()
                daoOrganization.deleteDepartment()
                daoOrganization.deleteEmployee()
            }
        }
    }

    /**
     * 获取公司列表
     * @param forceUpdate Boolean 是否强制刷新
     * @return 公司列表
     */
    suspend fun getCompanyList(forceUpdate: Boolean): List<Company>? =
        withContext(Dispatchers.IO) {
            val daoOrganization = DbCore.daoOrganization
            // With forceUpdate the local read is skipped, so list starts as null and the reload
            // branch below always runs.
            var list = if (forceUpdate) null else daoOrganization.queryCompanyList()
            // An empty table counts as missing, so while the server returns no companies every
            // call triggers another load.
            if (list == null || list.isEmpty()) {
                //重新加载
                loadOrganization()
                list = daoOrganization.queryCompanyList()
            }
            list?.apply {
                forEach {
                    // Each company gets the same lookups queryDepartmentList makes, here with
                    // departmentId 0.
                    it.departmentList = daoOrganization.queryDepartmentList(it.companyId, 0)
                    it.employeeList = daoOrganization.queryEmployeeList(it.companyId, 0)
                }
            }
            return@withContext list
        }

    /**
     *  查询部门列表
     * @param companyId Long
     * @param departmentId Long
     * @return Company?
     */
    suspend fun queryDepartmentList(companyId: Long, departmentId: Long): Company? =
        withContext(Dispatchers.IO) {
            val daoOrganization = DbCore.daoOrganization
            val company = daoOrganization.queryCompany(companyId)
            // When no company matches companyId, null is returned and no department or employee
            // query runs.
            company?.apply {
                departmentList = daoOrganization.queryDepartmentList(companyId, departmentId)
                employeeList = daoOrganization.queryEmployeeList(companyId, departmentId)
            }
            return@withContext company
        }

    /**
     * 按关键字前缀查询公司、部门和人员
     * @param keyword String
     * @return Organization?
     */
    suspend fun queryOrganizationLike(keyword: String): Organization? =
        withContext(Dispatchers.IO) {
            Organization().apply {
                val daoOrganization = DbCore.daoOrganization
                // Appending % makes a SQL LIKE prefix pattern; an empty keyword becomes "%" and
                // matches every row.
                companyList = daoOrganization.queryCompanyLike("$keyword%")
                departmentList = daoOrganization.queryDepartmentLike("$keyword%")
                employeeList = daoOrganization.queryEmployeeLike("$keyword%")

                val company = companyList
                val department = departmentList
                val employee = employeeList
                // Null is returned only when all three lists are null; empty lists still yield the
                // Organization.
                return@withContext if (company == null && department == null && employee == null) {
                    null
                } else {
                    this@apply
                }
            }
        }

    /**
     * 查询人员信息
     * @param companyId String
     * @param phone String
     * @return EmployeeInfo?
     */
    suspend fun getEmployee(companyId: String, phone: String): EmployeeInfo? =
        withContext(Dispatchers.IO) {
            // Reads only the local table, with no lock and no server reload.
            return@withContext DbCore.daoOrganization
                .queryEmployeeInfo(companyId, phone)
        }
}
