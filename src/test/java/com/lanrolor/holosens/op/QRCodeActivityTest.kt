/*
 * Opens QRCodeActivity with camera permission and a "callBack" extra, then waits for
 * CaptureFragment in My_container. A code typed into et_content and confirmed with tv_btn finishes
 * the activity with RESULT_OK. The result carries the text under "data" and the unchanged callback
 * name under "callBack".
 */
package com.lanrolor.holosens.op

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lanrolor.holosens.op.activity.QRCodeActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QRCodeActivityTest {

    @Test
    fun typedCodeGoesBackToThePageWithItsCallback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java, Intent().putExtra("callBack", "onScan"))
            .setup().get()
        // The typed path is used only once the scanner fragment is attached.
        runUntil { activity.supportFragmentManager.findFragmentById(R.id.My_container) is CaptureFragment }

        activity.findViewById<EditText>(R.id.et_content).setText("SN-0042")
        activity.findViewById<View>(R.id.tv_btn).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("SN-0042", shadowOf(activity).resultIntent.getStringExtra("data"))
        // The callback name given at launch comes back unchanged, so the caller knows which
        // callback to run.
        assertEquals("onScan", shadowOf(activity).resultIntent.getStringExtra("callBack"))
    }
}
