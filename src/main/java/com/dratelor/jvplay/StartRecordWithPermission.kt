/*
 * Asks for write-external-storage permission for the activity, then starts recording on the task
 * and passes whether it started to action.
 */
package com.dratelor.jvplay

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.op.toast
import core.permission.Permission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartRecordWithPermission(private val activity: AppCompatActivity, private val action: suspend (Boolean)->Unit, private val task: AbsPlayerTask) {

    suspend fun startRecord() {

        val permission = Permission(activity)
        val requestPermission =
            permission.request(
                arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            )
        // On denial a toast is shown and action is never called, so it gets no false result.
        if (!requestPermission) {
            toast("权限拒绝!")
            return
        }
        // `startRecordLocked()` runs on the IO dispatcher, and a null result is passed to `action`
        // as false.
        val started =
            withContext(Dispatchers.IO) {
                task.startRecordLocked()
            } ?: false
        action(started)
    }


}
