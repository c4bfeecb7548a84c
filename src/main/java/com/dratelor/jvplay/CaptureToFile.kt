/*
 * Writes a snapshot of the open player to a timestamped JPEG under the root folder.
 */
package com.dratelor.jvplay

import java.io.File
import kotlinx.coroutines.sync.withLock

suspend fun AbsPlayerTask.captureToFile(): File? = AbsPlayerTask.getRootFile()?.run {
    try {
        val file = File(this, "hw_${System.currentTimeMillis()}.jpg")
        locker.withLock {
            if (mPlayId > 0) {
                Jni.holosensPlayerSnapshot(mPlayId, 0, file.absolutePath)
            }
        }
        // Returned even when no player was open, so callers check existence.
        file
    } catch (e: Exception) {
        null
    }
}
