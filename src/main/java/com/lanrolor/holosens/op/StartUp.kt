/*
 * Runs launch-time work for an activity on the main dispatcher: checkUpgrade asks the update
 * service for an app or zip resource upgrade and suspends until an upgrade dialog is dismissed,
 * while startUp picks the first page and waits for setup jobs. The waiting coroutine's
 * continuation sits in one shared field, which the dismiss listener, cancel and the error paths
 * all resume through resumeIfActive.
 */
package com.lanrolor.holosens.op

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import core.upgrade.UpgradeDialogFragment
import core.upgrade.util.Project
import core.upgrade.util.UpgradeApiUtil
import core.upgrade.util.ZipResourceUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import valvozo.push.PushUtil
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

class StartUp(private val activity: AppCompatActivity) {

    /**
     * Holds only one pending wait, so a second checkUpgrade call replaces the first continuation.
     */
    private var mCancellableContinuation: CancellableContinuation<Boolean>? = null

    private val mUpgradeApiUtil = lazy {
        UpgradeApiUtil(BuildConfig.URL_UPDATE)
    }

    private val mZipResourceUtil = lazy {
        // Null when the external cache directory is unavailable; the zip steps are then skipped
        // and the stored zip version counts as 0.
        activity.externalCacheDir?.parent?.let {
            ZipResourceUtil(it)
        }
    }

    private val resPackageName = "com.lanrolor.holosens.op.zip"

    /**
     * The isActive check keeps a continuation from being resumed twice, for example by a dismissal
     * after cancel.
     */
    private fun resumeIfActive(value: Boolean) {
        mCancellableContinuation?.takeIf {
            it.isActive
        }?.resume(value)
    }

    private val mDismissListener = object : UpgradeDialogFragment.OnDismissListener {
        override fun onDismiss(success: Boolean) {
            resumeIfActive(success)
        }
    }

    fun cancel() {
        // Resumes the wait with true, the same value a successful dismissal gives.
        resumeIfActive(true)
    }

    suspend fun checkUpgrade(): Boolean = withContext(Dispatchers.Main) {
        try {
            val resVersion = getResVersion()
            var project: Project? = null
            var isApk = false
            mUpgradeApiUtil.value.loadApi()?.filterNotNull()?.forEach {
                // Once an app entry is taken, later entries are ignored, but a zip match can still
                // be replaced by a later zip or app entry.
                if (!isApk) {
                    when {
                        it.packageName == "com.lanrolor.holosens.op" -> if (it.version > BuildConfig.VERSION_CODE) {
                            it.suffixName = "apk"
                            project = it
                            isApk = true
                        }
                        // resVersion is already the higher of the stored and bundled versions, so
                        // with stored 3 and bundled 4 a zip needs version 5 or more.
                        it.packageName == resPackageName && it.version > resVersion && it.version > BuildConfig.ZipResVersion -> {
                            it.suffixName = "zip"
                            project = it
                        }
                    }
                }
            }
            // With no candidate, no dialog is shown and the result is false.
            project?.let {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    mCancellableContinuation = continuation
                    val dlg = UpgradeDialogFragment()
                    dlg.dismissListener = mDismissListener
                    dlg.arguments = Bundle().apply {
                        putParcelable("data", it)
                        putBoolean("apk", isApk)
                    }
                    dlg.show(activity.supportFragmentManager, "upgrade")
                    Timber.e("checkUpgrade-> show dialog")
                }
            } ?: false
        } catch (e: CancellationException) {
            // Releases any waiting continuation so it does not stay suspended.
            resumeIfActive(false)
            false
        } catch (e: Exception) {
            Timber.e(e)
            resumeIfActive(false)
            false
        }
    }

    suspend fun startUp(): String {
        return withContext(Dispatchers.Main) {
            var pageId = "home"
            try {
                if (!CoreServe.isLogin()) pageId = "login"

                val tokenJob = async { PushUtil.getToken(5000L) }
                val jobs = arrayOf(
                    if (BuildConfig.isLocal) async { mZipResourceUtil.value?.unzipAsset(activity.resources, BuildConfig.ZipResVersion) } else null,
                    tokenJob
                )
                // A failure in either job jumps to the catch, and pageId is still returned.
                jobs.forEach {
                    it?.await()
                }
            } catch (e: Exception) {
                Timber.e(e, "onPageOpen")
            }
            // 仅本地资源模式下返回要打开的页面
            if (!BuildConfig.isLocal) "" else pageId
        }
    }

    /**
     * Reads the stored zip version on the IO dispatcher.
     */
    private suspend fun getResVersion() = withContext(Dispatchers.IO) {
        val zipVersion = mZipResourceUtil.value?.getVersion() ?: 0
        maxOf(zipVersion, BuildConfig.ZipResVersion)
    }
}
