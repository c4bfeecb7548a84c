package core.serve

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.room.Room
import core.serve.client.CoreConnection
import core.serve.client.MessageClient
import core.serve.repository.db.DbCore
import core.serve.stub.ICoreStub
import core.serve.vo.EventPack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.server.StubServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the stand-in server on the build's ports, so that the app's own startUp (BuildConfig's URLs)
 * reaches this server and its users, not one that an earlier test left running there, and binds
 * CoreWorkService the way Android does: the app's CoreServe
 * binds it through bindService and gets the binder that the service's onBind returns.
 * Robolectric makes an Application per test while CoreServe and DbCore are process singletons,
 * so their connection and database are pointed at this test's Application first.
 */
abstract class CoreServeTestBase {
    lateinit var app: Application
    lateinit var server: StubServer
    private lateinit var service: ServiceController<CoreWorkService>
    val events = CopyOnWriteArrayList<EventPack>()
    val logouts = CopyOnWriteArrayList<Int>()
    private val eventObserver = { e: EventPack -> events.add(e); Unit }
    private val logoutObserver = { e: Int -> logouts.add(e); Unit }

    @Before
    fun bindCore() {
        app = RuntimeEnvironment.getApplication()
        clearFileProviderRoots()
        server = StubServer.restart()
        server.addUser("alice", "Alice", "a.png", "app-alice")
        server.addUser("bob", "Bob", "b.png", "app-bob")
        server.addUser("carol", "Carol", "c.png", "app-carol")
        server.addCompany(1, "蓝色科技")
        server.addDepartment(1, 11, 0, "研发部")
        server.addDepartment(1, 12, 11, "测试组")
        server.addEmployee(1, 101, 11, "alice", "Alice", "13800000001")
        server.addEmployee(1, 102, 12, "bob", "Bob", "13800000002")
        server.addEmployee(1, 103, 0, "carol", "Carol", "13800000003")

        val database = DbCore::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        database.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(database, Room.databaseBuilder(app, DbCore::class.java, "database_core.db").build())
        CoreServe.init(app)
        CoreConnection::class.java.getDeclaredField("mApplication").apply { isAccessible = true }.set(CoreServe.mClient, app)
        CoreConnection::class.java.getDeclaredField("mServe").apply { isAccessible = true }.set(CoreServe.mClient, null)

        service = Robolectric.buildService(CoreWorkService::class.java).create()
        val binder = service.get().onBind(Intent(app, CoreWorkService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CoreWorkService::class.java), binder)
        CoreServe.event().observeForever(eventObserver)
        CoreServe.logoutEvent().observeForever(logoutObserver)
        check(call { CoreServe.startUp(server.baseUrl(), server.baseUrl(), server.wsUrl(), "app-id", "app-key") } == true)
    }

    @After
    fun unbindCore() {
        call { MessageClient.stopWebSocket() }
        CoreServe.event().removeObserver(eventObserver)
        CoreServe.logoutEvent().removeObserver(logoutObserver)
        service.destroy()
        server.stop()
    }

    fun login(account: String = "alice") =
        call { CoreServe.login("app-$account", "1", account, account.replaceFirstChar { it.uppercase() }, "$account.png") }

    /** The service side, as the binder that CoreServe reached. */
    fun stub() = call { CoreServe.mClient.getServe() } as ICoreStub

    /** Runs a call as the app does, off the main thread, while the main looper runs. */
    fun <T> call(block: suspend CoroutineScope.() -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async(block = block)
        waitFor("call") { job.isCompleted }
        return runBlocking { job.await() }
    }

    /** Waits until done; retry (a push that a socket still logging in may miss) runs every half second. */
    fun waitFor(what: String, retry: (() -> Unit)? = null, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        var round = 0
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            if (round++ % 50 == 0) retry?.invoke()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** FileProvider keeps each authority's roots for the process; each test's Application has other folders. */
fun clearFileProviderRoots() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
