/*
 * Exercises CoreServe on top of CoreServeTestBase, which binds CoreWorkService and starts the
 * StubServer. The tests check that startUp and login are stored so that a later start reads them
 * back, that a company switch and logout change the stored session and the database, and that an
 * unauthorized answer logs the user out.
 */
package core.serve

import core.serve.client.OrganizationClient
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoreServeTest : CoreServeTestBase() {

    @Test
    fun startUpStoresTheEndpointsForTheNextStart() {
        // startUp answers true, and a new CoreInfo on the same Application reads back each
        // endpoint and the app key.
        assertEquals(true, call { CoreServe.startUp("http://127.0.0.1:1/", server.baseUrl(), server.wsUrl(), "id2", "key2") })
        val restarted = CoreInfo(app)
        assertEquals("http://127.0.0.1:1/", restarted.orgUrl)
        assertEquals(server.baseUrl(), restarted.imUrl)
        assertEquals(server.wsUrl(), restarted.wssUrl)
        assertEquals("key2", restarted.appKey)
        // The session the service stores is what CoreServe.init of a restarted app reads.
        CoreInfo(app).login("app-carol", "1", "carol", "Carol", "c.png")
        CoreServe.init(app)
        assertEquals("app-carol", CoreServe.appToken)
        assertEquals("carol", CoreServe.account)
    }

    @Test
    fun loginSwitchCompanyAndLogout() {
        assertEquals(true, login())
        assertTrue(CoreServe.isLogin())
        // setCompanyId stores 7 next to the account; the company list still holds the one company
        // the base class adds.
        assertEquals(true, call { CoreServe.setCompanyId("7") })
        assertEquals("alice", CoreInfo(app).account)
        assertEquals("7", CoreInfo(app).companyId)
        assertEquals(1, call { OrganizationClient.getCompanyList(false) }?.size)

        // logout clears the account and token to empty strings and empties the company table.
        call { CoreServe.logout() }
        assertFalse(CoreServe.isLogin())
        assertEquals("", CoreInfo(app).account)
        assertEquals("", CoreInfo(app).appToken)
        assertEquals(0, call { DbCore.daoOrganization.queryCompanyList() }?.size)
    }

    @Test
    fun unauthorizedAnswerForcesLogout() {
        login()
        // After the server drops alice's session, the forced company fetch gets an unauthorized
        // answer; logoutEvent then publishes 1 and the stored token is cleared.
        server.forceLogout("alice")
        call { OrganizationClient.getCompanyList(true) }
        waitFor("logout event") { logouts.lastOrNull() == 1 }
        assertFalse(CoreServe.isLogin())
        assertEquals("", CoreInfo(app).appToken)
    }
}
