/*
 * Runs a background loop, launched from task, that takes a snapshot and uploads it until the
 * server reply contains code 0. startJob and stopJob share the mStarting flag. A second startJob
 * is ignored until stopJob clears the flag. The flag is not reset when the loop ends after a
 * successful upload.
 */
package com.dratelor.jvplay.impl

import com.lanrolor.holosens.op.AppApplication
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

class UploadScreen(private val task: OnlinePlayer) {

    /**
     * True from a successful startJob until stopJob, and it stays true after the loop exits on
     * success, so later starts return early until stopJob runs.
     */
    private val mStarting = AtomicBoolean(false)
    private var mJobAction: Job? = null

    suspend fun startJob(deviceId: String, channelId: String) {
        if (!mStarting.compareAndSet(false, true)) {
            return
        }
        // Waits for any earlier loop to finish cancelling before the new job reference is stored.
        mJobAction?.cancelAndJoin()
        mJobAction = task.launch(Dispatchers.Default) {
            // Keep snapshotting and uploading until the server answers with code 0
            while (isActive) {
                // Each pass waits 1 second before the snapshot and 2 seconds after it, so attempts
                // are about 3 seconds apart plus upload time.
                delay(1000)
                Timber.i("UploadScreen=> ${deviceId}, $channelId")
                try {
                    val screen =
                        task.snapShot(AppApplication.mApplication)
                    var res
                            : String? = null
                    if (screen != null) {
                        res = CommonApi.screenCompressAndUpload(
                            deviceId,
                            channelId,
                            BuildConfig.URL_UPLOAD_SCREEN + "api/qqscustomer/orgCompany/uploadImg?companyId=" + CoreServe.companyId, screen
                        )
                    }
                    // A null snapshot or a reply without the exact text "code":0, leaves the loop
                    // running. The check is a substring match on the raw reply, not parsed JSON.
                    if (res != null && res.contains("\"code\":0,")) {
                        break
                    }
                } catch (e: java.lang.Exception) {
                    //ignore
                }
                delay(2000)
            }
        }
    }

    suspend fun stopJob() {
        // Only the call that switches the flag from true to false cancels the job, so repeated
        // stops do nothing.
        if (mStarting.compareAndSet(true, false)) {
            mJobAction?.cancelAndJoin()
        }
    }
}
