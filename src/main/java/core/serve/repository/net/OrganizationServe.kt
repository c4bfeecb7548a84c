/*
 * Declares a Retrofit service that fetches the user's companies and their departments.
 */
package core.serve.repository.net

import core.common.network.Result
import core.serve.vo.Company
import retrofit2.http.GET

interface OrganizationServe {
    @GET("api/api/addressBook/userCompanyDepartmentList.json")
    suspend fun getContactsAll(): Result<List<Company>>
}
