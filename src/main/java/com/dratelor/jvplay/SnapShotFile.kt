/*
 * Takes a player snapshot into a temporary JPEG in the app's external snapShot folder, compresses
 * it into a second timestamped file, then deletes the temporary one. Any exception yields null.
 */
package com.dratelor.jvplay

import android.content.Context
import java.io.File
import kotlinx.coroutines.sync.withLock
import top.zibin.luban.SelfEngine

suspend fun AbsPlayerTask.snapShotFile(context: Context?): File? {
    val snapShotRoot = context?.getExternalFilesDir("snapShot") ?: return null
    if (!snapShotRoot.isDirectory || !snapShotRoot.exists() && !snapShotRoot.mkdirs()) {
        return null
    }
    return try {
        val tempFile = File(snapShotRoot, "${System.currentTimeMillis()}_temp.jpg")
        locker.withLock {
            if (mPlayId > 0) {
                Jni.holosensPlayerSnapshot(mPlayId, 0, tempFile.absolutePath)
            }
        }
        // A missing file means no player was open or the native call wrote nothing.
        if (!tempFile.exists()) {
            return null
        }
        return File(snapShotRoot, "${System.currentTimeMillis()}.jpg")
            .also {
                SelfEngine(tempFile.absolutePath, it).compress()
                tempFile.delete()
            }
    } catch (e: Exception) {
        null
    }
}
