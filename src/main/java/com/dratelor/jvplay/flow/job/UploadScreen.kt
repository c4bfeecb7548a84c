/*
 * Captures a snapshot from an OnlinePlayer and uploads it for one device channel, retrying until
 * an upload succeeds. startJob runs the loop in the player's coroutine scope, with an atomic flag
 * allowing only one loop at a time. stopJob clears the flag and cancels the loop, waiting for it
 * to finish.
 */
package com.dratelor.jvplay.flow.job

import com.dratelor.jvplay.flow.player.OnlinePlayer
import com.lanrolor.holosens.op.BuildConfig
import com.lanrolor.holosens.op.net.CommonApi
import core.serve.CoreServe
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class UploadScreen(val task: OnlinePlayer) {

    private val mStarting = AtomicBoolean(false)

    private var mJobAction: Job? = null

    suspend fun startJob(deviceId: String, channelId: String) {
        // The flag stays set after a successful upload, so later calls return here until stopJob
        // is called.
        if (!mStarting.compareAndSet(false, true)) return
        mJobAction?.cancelAndJoin()
        mJobAction = task.launch(Dispatchers.Default) {
            while (this.isActive) {
                delay(1000L)
                Timber.i("UploadScreen=> $deviceId, $channelId")
                val success = try {
                    val file = task.snapShot()
                    if (file == null) {
                        false
                    } else {
                        val url =
                            "${BuildConfig.URL_UPLOAD_SERVICE}api/orgCompany/uploadImg.json?token=${CoreServe.appToken}&companyId=${CoreServe.companyId}"
                        val text = CommonApi.screenCompressAndUpload(
                            deviceId, channelId, url, file
                        )
                        // Success is a substring match that includes the trailing comma; a null
                        // response counts as failure.
                        text?.contains("\"success\":true,") ?: false
                    }
                } catch (e: Exception) {
                    false
                }
                if (success) break
                // Combined with the delay at the top of the loop, failed attempts are about 3
                // seconds apart.
                delay(1000L * 2)
            }
        }
    }

    suspend fun stopJob() {
        // Only the call that clears the flag cancels the loop, so repeated stopJob calls do
        // nothing.
        if (mStarting.compareAndSet(true, false)) {
            mJobAction?.cancelAndJoin()
        }
    }

}
