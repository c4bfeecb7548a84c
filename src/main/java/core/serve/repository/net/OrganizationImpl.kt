/*
 * Keeps an organization contact directory in the local database in sync with a remote service, and
 * passes login, logout and company selection through to the core stub. A Retrofit service is built
 * lazily for the current organization address, and it is rebuilt whenever that address changes.
 * Every request carries the app token in an Authorization header. loadOrganization fetches through
 * that service on the IO dispatcher, flattens companies into company, department and employee
 * lists, adds pinyin letters, and replaces the stored tables. One mutex guards service
 * construction and another makes whole reloads run one after another.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.Pinyin
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import core.serve.stub.ICoreStub
import core.serve.stub.loginSafely
import core.serve.stub.logoutSafely
import core.serve.stub.setCompanyIdSafely
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
    联系人实体仓库
*/
internal class OrganizationImpl(private val mCoreInfo: CoreInfo, private val mCoreServe: ICoreStub) {
    /**
     * Created lazily inside mMutexInit, and dropped and recreated when mBaseUrl no longer equals
     * mCoreInfo.orgUrl.
     */
    private var mContactsServe: OrganizationServe? = null
    /**
     * The address the current service was built for; an empty value never gets a service.
     */
    private var mBaseUrl = ""
    private val mMutexInit = Mutex()
    /**
     * Held for a whole fetch-and-replace, so two refreshes never interleave their deletes and
     * inserts.
     */
    private val mMutexReLoad = Mutex()

    /**
        在 IO 线程按当前组织地址（变化时重建）获取服务并执行 block；地址为空或出错时返回 null，异常只记录日志
     */
    private suspend inline fun <T> tryContactsServe(crossinline block: suspend CoroutineScope.(OrganizationServe) -> T?): T? = withContext(Dispatchers.IO) {
        Timber.i("IOrganizationStub=> tryContactsServe ${mCoreInfo.orgUrl}")
        try {
            if (mCoreInfo.orgUrl.isEmpty()) return@withContext null
            // The lock is taken only while no service exists or the address changed. The URL is
            // checked again inside the lock, so waiting callers reuse the instance already built.
            if (mContactsServe == null || mBaseUrl != mCoreInfo.orgUrl) {
                mMutexInit.withLock {
                    if (mBaseUrl != mCoreInfo.orgUrl) {
                        mContactsServe = null
                        mBaseUrl = mCoreInfo.orgUrl
                    }
                    if (mBaseUrl.isNotEmpty() && mContactsServe == null) {
                        // The interceptor reads mCoreInfo.appToken on every request, so a changed
                        // token is sent without rebuilding the service.
                        mContactsServe = RetrofitFactory.createOkHttpClient().addInterceptor { chain ->
                            chain.proceed(chain.request().newBuilder().header("Authorization", "dw-app ${mCoreInfo.appToken}").build())
                        }.run {
                            Retrofit.Builder().baseUrl(mBaseUrl.toHttpUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(ResultCallAdapterFactory())
                                .client(build()).build().run {
                                    create(OrganizationServe::class.java)
                                }
                        }
                    }
                }
            }
            // Still null if the address was emptied between the outer check and the lock, giving
            // null.
            mContactsServe?.run {
                this@withContext.block(this)
            }
        } catch (e: Exception) {
            // Errors thrown by block, such as network or parsing failures, are logged and become
            // null here as well.
            Timber.e(e)
            null
        }
    }

    /**
        同步获取联系人，重置本地联系人再写入
     */
    suspend fun loadOrganization(): Boolean = tryContactsServe {
        Timber.i("Organization=> refresh")
        mMutexReLoad.withLock {
            // A null obj makes the run yield null, so this returns null, and the outer elvis turns
            // that into false; an empty company list still clears all three tables and returns
            // true.
            if (it.getContactsAll().checkOauth(mCoreServe).obj?.run {
                val companyList = mutableListOf<Company>()
                val departmentList = mutableListOf<Department>()
                val employeeList = mutableListOf<Employee>()
                forEach { company ->
                    company.letters = company.companyName?.run { Pinyin.pinyin(this) }
                    companyList.add(company)
                    company.departmentList?.forEach { department ->
                        department.letters = Pinyin.pinyin(department.name)
                        // A missing parentId is stored as 0; missing employee departmentId is
                        // treated the same way below.
                        if (department.parentId == null) department.parentId = 0
                        departmentList.add(department)
                    }
                    company.employeeList?.forEach { employee ->
                        employee.letters = employee.name?.run { Pinyin.pinyin(this) }
                        if (employee.departmentId == null) employee.departmentId = 0
                        employeeList.add(employee)
                    }
                }
                // All three tables are cleared before the new lists are inserted, so rows absent
                // from the latest response do not remain.
                DbCore.daoOrganization.run {
                    deleteCompany()
                    deleteDepartment()
                    deleteEmployee()
                    insert(companyList, departmentList, employeeList)
                }
                true
            } == null) null else true
        }
    } ?: false

    /**
     * A null result from the stub call is reported as false, as in logout and setCompanyId.
     */
    suspend fun login(appToken: String, companyId: String, account: String, name: String, face: String) =
        mCoreServe.loginSafely(appToken, companyId, account, name, face) ?: false

    fun logout() = mCoreServe.logoutSafely() ?: false

    fun setCompanyId(companyId: String) = mCoreServe.setCompanyIdSafely(companyId) ?: false
}
