/*
 * Robolectric tests of OrganizationClient's address book against the stub server. getCompanyList
 * fetches the company tree once and stores it; later calls read that stored copy unless forced.
 * The query methods answer from stored rows only. A server push with event code 62 replaces the
 * stored copy without any client call.
 */
package core.serve

import core.serve.client.MessageClient
import core.serve.client.OrganizationClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OrganizationClientTest : CoreServeTestBase() {

    @Test
    fun companyListIsLoadedOnceUnlessForced() {
        login()
        // The seeded server has one company, with one department and one employee at its top
        // level.
        val company = call { OrganizationClient.getCompanyList(false) }!!.single()
        assertEquals("蓝色科技", company.companyName)
        assertEquals("lan,se,ke,ji", company.letters)
        assertEquals(listOf("研发部"), company.departmentList?.map { it.name })
        assertEquals(listOf("Carol"), company.employeeList?.map { it.name })

        // With department 13 added on the server, a non-forced call still shows 1 department and a
        // forced one shows 2.
        server.addDepartment(1, 13, 0, "市场部")
        assertEquals(1, call { OrganizationClient.getCompanyList(false) }!!.single().departmentList?.size)
        assertEquals(2, call { OrganizationClient.getCompanyList(true) }!!.single().departmentList?.size)

        // a changed organization address is used at once: its failed load leaves the stored list
        val moved = StubServer.start().apply { stop() }
        // Only the first setUrl argument, the organization address, now points to the stopped
        // server. After a third department is added, the forced reload fails and the stored list
        // still shows 2.
        stub().setUrl(moved.baseUrl(), server.baseUrl(), server.wsUrl())
        server.addDepartment(1, 14, 0, "财务部")
        assertEquals(2, call { OrganizationClient.getCompanyList(true) }!!.single().departmentList?.size)
    }

    @Test
    fun storedAddressBookAnswersQueries() {
        login()
        call { OrganizationClient.getCompanyList(false) }
        // Department 11 of company 1 holds one sub-department and one employee.
        val department = call { OrganizationClient.queryDepartmentList(1, 11) }!!
        assertEquals(listOf("测试组"), department.departmentList?.map { it.name })
        assertEquals(listOf("Alice"), department.employeeList?.map { it.name })

        // The search matches letters as well as names: "yan" finds a department whose name has no
        // Latin letters, and "Bo" finds Bob.
        assertEquals(listOf("研发部"), call { OrganizationClient.queryOrganizationLike("yan") }?.departmentList?.map { it.name })
        assertEquals(listOf("Bob"), call { OrganizationClient.queryOrganizationLike("Bo") }?.employeeList?.map { it.name })
        // Looks up an employee by company id, given as text, and phone number; the result carries
        // the name of the employee's department.
        assertEquals("测试组", call { OrganizationClient.getEmployee("1", "13800000002") }?.departmentName)

        call { OrganizationClient.clearOrganization() }
        // After clearing, even department 0 of company 1 gives null.
        assertNull(call { OrganizationClient.queryDepartmentList(1, 0) })
    }

    @Test
    fun organizationChangePushedByTheServerReloadsTheAddressBook() {
        login()
        call { OrganizationClient.getCompanyList(false) }
        call { MessageClient.startWebSocket(1, "device") }
        waitFor("socket") { stub().mJWebSocketClient?.isOpen == true }

        // The new employee only appears after event 62, and the following non-forced call returns
        // him. This shows the push replaced the stored copy.
        server.addEmployee(1, 104, 0, "dave", "Dave", "13800000004")
        waitFor("event 62", { server.organizationChanged(1) }) { events.any { it.code == 62 } }
        assertEquals(listOf("Carol", "Dave"), call { OrganizationClient.getCompanyList(false) }!!.single().employeeList?.map { it.name })
    }
}
