/*
 * Each test offers one version on StubServer, under either the app package or the page-bundle
 * package. It then runs checkUpgrade on the activity's lifecycleScope and inspects the "upgrade"
 * dialog, the unpacked files and the started intents. A newer bundle is unpacked without a click,
 * and checkUpgrade returns true. A newer APK waits for the upgrade button, hands a content URI to
 * the installer and returns false. An equal version is not offered. A failing or empty download
 * leaves checkUpgrade unfinished and shows a retry.
 */
package com.lanrolor.holosens.op

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.download.DownLoadManager
import core.serve.clearFileProviderRoots
import core.upgrade.UpgradeDialogFragment
import core.upgrade.util.Project
import core.upgrade.util.UpgradeApiUtil
import core.upgrade.util.ZipResourceUtil
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * StartUp.checkUpgrade against the update list of the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class StartUpUpgradeTest {
    private lateinit var server: StubServer
    private lateinit var activity: AppCompatActivity
    /**
     * Stays null until checkUpgrade returns; the failure tests rely on it still being null.
     */
    private var result: Boolean? = null
    /**
     * Package name under which the page bundle is offered, separate from the app's own package.
     */
    private val zipPackage = "com.lanrolor.holosens.op.zip"

    @Before
    fun setUp() {
        // FileProvider roots are cleared before the server restarts and DownLoadManager is bound
        // to this test's application.
        clearFileProviderRoots()
        server = StubServer.restart()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DownLoadManager.init(activity.application)
    }

    private fun checkUpgrade() {
        activity.lifecycleScope.launch { result = StartUp(activity).checkUpgrade() }
    }

    /**
     * Waits until the "upgrade" dialog fragment has a view and returns that view.
     */
    private fun dialog(): View {
        runUntil { (activity.supportFragmentManager.findFragmentByTag("upgrade") as? UpgradeDialogFragment)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("upgrade")!!.requireView()
    }

    /**
     * Builds an archive in memory that holds a single entry with the given name and text.
     */
    private fun zipOf(name: String, text: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use {
            it.putNextEntry(ZipEntry(name))
            it.write(text.toByteArray())
        }
        return bytes.toByteArray()
    }

    @Test
    fun newerZipIsDownloadedAndUnzippedIntoTheH5Folder() {
        // The offered bundle version is one above BuildConfig.ZipResVersion. After unpacking,
        // ZipResourceUtil reports that same number.
        val version = BuildConfig.ZipResVersion + 1
        server.addVersion(zipPackage, version, "新页面", "h5.zip", zipOf("index.html", "<html>v2</html>"))
        checkUpgrade()
        // The bundle path never clicks a button: once the dialog appears, download and unzip go
        // ahead, and checkUpgrade returns true.
        dialog()
        runUntil { result != null }

        assertTrue(result!!)
        val root = activity.externalCacheDir!!.parent!!
        assertEquals("<html>v2</html>", File(root, "holosens/index.html").readText())
        assertEquals(version, ZipResourceUtil(root).getVersion())
    }

    @Test
    fun newerApkIsHandedToTheInstaller() {
        server.addVersion("com.lanrolor.holosens.op", BuildConfig.VERSION_CODE + 1, "新版本", "app.apk", byteArrayOf(1, 2, 3))
        checkUpgrade()
        val view = dialog()
        // The close button is visible for an APK offer, and the upgrade button has to be clicked
        // to download.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnClose).visibility)
        view.findViewById<View>(R.id.btnUpgrade).performClick()

        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity can take it on
        // the next line.
        runUntil { shadowOf(activity.application).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is passed as a content URI with the package-archive MIME type.
        assertEquals("content", install.data!!.scheme)
        runUntil { result != null }
        assertFalse(result!!)
    }

    @Test
    fun theInstalledApkVersionIsNotOffered() {
        // A version equal to BuildConfig.VERSION_CODE is not newer, so no dialog appears and the
        // result is false.
        server.addVersion("com.lanrolor.holosens.op", BuildConfig.VERSION_CODE, "当前版本", "app.apk", byteArrayOf(1, 2, 3))
        checkUpgrade()
        runUntil { result != null }
        assertFalse(result!!)
        assertNull(activity.supportFragmentManager.findFragmentByTag("upgrade"))
    }

    @Test
    fun failingDownloadShowsTheErrorAndARetry() {
        // No bytes are served for "missing.zip", so the download fails.
        server.addVersion(zipPackage, BuildConfig.ZipResVersion + 1, "新页面", "missing.zip", null)
        checkUpgrade()
        val view = dialog()
        val retry = view.findViewById<Button>(R.id.btnUpgrade)
        runUntil { retry.visibility == View.VISIBLE && retry.text.toString() == activity.getString(R.string.retry) }
        assertEquals(activity.getString(R.string.update_error), view.findViewById<TextView>(R.id.txtNotify).text.toString())
        // checkUpgrade has not returned while the retry is offered.
        assertNull(result)
    }

    @Test
    fun zipThatUnzipsNothingShowsARetryNotSuccess() {
        // A valid archive with no entries downloads but unpacks nothing, which leads to the same
        // retry state as a failed download.
        val empty = ByteArrayOutputStream().also { ZipOutputStream(it).close() }.toByteArray()
        server.addVersion(zipPackage, BuildConfig.ZipResVersion + 1, "新页面", "empty.zip", empty)
        checkUpgrade()
        val retry = dialog().findViewById<Button>(R.id.btnUpgrade)
        runUntil { retry.visibility == View.VISIBLE && retry.text.toString() == activity.getString(R.string.retry) }
        assertNull(result)
    }

    @Test
    fun updateListThatIsNotJsonGivesNoList() {
        server.addVersion(zipPackage, 1, "", "list.json", "<html>".toByteArray())
        // The list starts as an empty list, not null, so waiting for null shows that loadApi
        // returned null for content that is not JSON.
        var list: List<Project?>? = emptyList()
        activity.lifecycleScope.launch { list = UpgradeApiUtil(server.baseUrl() + "admin/update/files/list.json").loadApi() }
        runUntil { list == null }
    }
}
