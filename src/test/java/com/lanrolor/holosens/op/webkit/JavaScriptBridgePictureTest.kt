/*
 * Checks the bridge's picture paths: picking a picture through GalleryFinal, reading and uploading
 * it, previewing and saving it, uploading a doodle, and saving and sharing a QR image. Screens the
 * bridge starts are built with Robolectric.buildActivity from the intents it recorded, and their
 * results are handed back by hand, so the test plays both the page and the system. Answers come
 * back as javascript: callback lines read with script(name), and uploads are checked against what
 * the server recorded.
 */
package com.lanrolor.holosens.op.webkit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import cn.finalteam.galleryfinal.GalleryActivity
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.activity.ImagePreviewActivity
import com.lanrolor.holosens.op.activity.XDoodleDialogFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgePictureTest : BridgeTestBase() {

    /**
     * Both storage permissions are held from the start of each test; the preview step later denies
     * READ again.
     */
    @Before
    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun pickedPictureIsReadUploadedAndViewed() {
        val photo = File(app.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        page.selectPic(2f, "onPic")
        // The local-picture entry of the action sheet starts GalleryFinal's screen, which the next
        // lines build from the intent the app started.
        tap("actionSheet", app.getString(R.string.choose_local_picture))
        // The system picker answers GalleryFinal's screen with the photo.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val pick = shadowOf(gallery).nextStartedActivityForResult
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val local = Regex("'(local://[^']+)'").find(script("onPic"))!!.groupValues[1]
        assertTrue(File(local.removePrefix("local://")).exists())

        assertTrue(page.readFile(local)!!.startsWith("data:image/jpeg;base64,"))
        assertEquals("", page.readFile("local://" + photo.absolutePath)) // the app's private files stay private

        // The id a1 comes back as the callback's second argument; code 0 marks success and the
        // server must have recorded exactly one upload.
        page.uploadImage("a1", server.baseUrl() + "upload/image", "doc", local, "onUploaded")
        val uploaded = script("onUploaded")
        assertTrue(uploaded, uploaded.startsWith("javascript:onUploaded({\"code\":0,") && uploaded.endsWith(",\"a1\")"))
        assertEquals(1, server.uploads().size)
        // A local path to a file that does not exist answers {"code":1}, with its own id a2.
        page.uploadImage("a2", server.baseUrl() + "upload/image", "doc", "local:///missing.jpg", "onFailed")
        assertEquals("javascript:onFailed({\"code\":1},\"a2\")", script("onFailed"))

        // Earlier starts are cleared so that the next started activity is the preview and not
        // GalleryFinal's screen.
        shadowOf(app).clearNextStartedActivities()
        page.viewPicture("{\"current\":0,\"images\":[\"$local\"]}")
        val preview = started()
        assertEquals(ImagePreviewActivity::class.java.name, preview.component?.className)
        assertArrayEquals(arrayOf(local.removePrefix("local://")), preview.getStringArrayExtra("images"))
        // The preview saves the picture to DCIM with the permission it writes with.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val dcim = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).apply { mkdirs() }
        // Clicking the preview's action view saves the shown picture; the test waits for the
        // success toast, then counts one file in DCIM.
        Robolectric.buildActivity(ImagePreviewActivity::class.java, preview).setup().get().findViewById<View>(R.id.actionView).performClick()
        waitFor("saved") { toast() == "保存成功" }
        assertEquals(1, dcim.listFiles()!!.size)
    }

    @Test
    fun doodledImageIsUploadedAndTheAnswerGoesBack() {
        val image = File(app.cacheDir, "doodle.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // What doodle()/snapShotAndDoodle() leave for the doodle screen, and what the screen hands back on closing.
        page.snapShotDoodleRequest = SnapShotDoodleRequest(server.baseUrl() + "upload/doodle", "doc", "onDoodle", 5)
        // RESULT_OK with the image path uploads the file and answers code 0, with the request's
        // last value 5 as the second argument.
        page.onActivityResult(JavaScriptBridge.DOODLE_REQUEST, Activity.RESULT_OK, Intent().putExtra(XDoodleDialogFragment.KEY_IMAGE_PATH, image.absolutePath))
        val uploaded = script("onDoodle")
        assertTrue(uploaded, uploaded.contains("\"code\":0") && uploaded.endsWith(",5)"))
        // A new request replaces the finished one; its value 6 tags the failure answer.
        page.snapShotDoodleRequest = SnapShotDoodleRequest(server.baseUrl() + "upload/doodle", "doc", "onClosed", 6)
        // RESULT_ERROR with no intent answers {"code":1}.
        page.onActivityResult(JavaScriptBridge.DOODLE_REQUEST, XDoodleDialogFragment.RESULT_ERROR, null)
        assertEquals("javascript:onClosed({\"code\":1},6)", script("onClosed"))
    }

    @Test
    fun qrImageIsSavedToDcimAndShared() {
        // saveImage ends with its own toast text, which has a trailing exclamation mark unlike the
        // preview's, and one file in the public DCIM folder.
        page.saveImage("https://example.org/invite")
        waitFor("saved") { toast() == "保存成功!" }
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!.size)
        page.sharePic("邀请", "https://example.org/invite")
        var chooser: Intent? = null
        // The share sheet can start after the call returns, so started activities are polled and
        // the first one found is kept.
        waitFor("share sheet") { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The picture is shared as a content: URI, not a file: path.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }
}
