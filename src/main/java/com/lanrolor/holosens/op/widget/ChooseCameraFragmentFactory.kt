/*
 * Turns the camera chooser dialog into a suspend call. show moves to the main thread and claims
 * the isShow flag. It then opens a ChooseCameraFragment and parks the coroutine until the dismiss
 * listener resumes it with the submitted channel, or null. dismiss closes an open chooser, and the
 * waiting caller then resumes with null.
 */
package com.lanrolor.holosens.op.widget

import androidx.appcompat.app.AppCompatActivity

import com.lanrolor.holosens.op.vo.DeviceChannel

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class ChooseCameraFragmentFactory {
    private val isShow = AtomicBoolean(false)
    private var dialog: ChooseCameraFragment? = null
    private var mCancellableContinuation: CancellableContinuation<DeviceChannel?>? = null
    /**
     * Clears the flag so a later show can open a new dialog. The continuation is resumed only
     * while it is active, so one that has finished or been cancelled is left alone.
     */
    private val mDismissListener =
        object : BaseReturnDialogFragment.OnDismissListener<DeviceChannel> {
            override fun onDismiss(submit: DeviceChannel?) {
                isShow.set(false)
                if (mCancellableContinuation?.isActive == true) {
                    mCancellableContinuation?.resume(submit)
                }
            }
        }

    /**
     * Shows the camera chooser and suspends until it is dismissed.
     * @return the chosen channel, or null if nothing was chosen or the chooser is already showing
     */
    suspend fun show(activity: AppCompatActivity): DeviceChannel? {
        return withContext(Dispatchers.Main) {
            if (!isShow.compareAndSet(false, true)) {
                return@withContext null
            }
            suspendCancellableCoroutine {
                mCancellableContinuation = it
                dialog = ChooseCameraFragment()
                dialog?.dismissListener = mDismissListener
                dialog?.show(activity.supportFragmentManager, "ChooseCameraFragment")
            }
        }
    }

    fun dismiss() {
        // The flag is reset before dismissing, so a second dismiss call does nothing.
        if (isShow.compareAndSet(true, false)) {
            dialog?.dismissAllowingStateLoss()
        }
    }
}
