package com.lanrolor.holosens.op.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.activity.QRCodeActivity
import timber.log.Timber

class ScanQrCodeTask(private val activity: AppCompatActivity, private val callBack: String) {
    fun run() {
        try {
            val intent = Intent(activity, QRCodeActivity::class.java)
            intent.putExtra("callBack", callBack)
            // The result comes back to the activity under request code QR_CODE, and callBack is
            // passed in the "callBack" extra.
            activity.startActivityForResult(intent, JavaScriptBridge.QR_CODE)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

}
