/*
 * On the IO dispatcher, captures a frame from the current player into the app's external snapShot
 * directory and passes it to SelfEngine to produce the final JPEG. Returns that file, or null when
 * storage is unavailable, no frame was written or any exception occurs.
 */
package com.dratelor.jvplay.flow

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.zibin.luban.SelfEngine
import java.io.File

internal suspend fun StateHelper.snapShot(context: Context?) = withContext(Dispatchers.IO) {
    val parent = context?.getExternalFilesDir("snapShot") ?: return@withContext null
    if (!parent.isDirectory) return@withContext null
    if (!parent.exists() && !parent.mkdirs()) return@withContext null
    return@withContext try {
        val temp = File(parent, "${System.currentTimeMillis()}_temp${".jpg"}")
        // With no player, nothing is written, so the existence check below returns null.
        mPlayer?.let { JniUtil.snapshot(it.playId, temp.absolutePath) }
        if (!temp.exists()) return@withContext null
        val file = File(parent, "${System.currentTimeMillis()}${".jpg"}")
        val engine = SelfEngine(temp.absolutePath, file)
        engine.compress()
        temp.delete()
        file
    } catch (e: Exception) {
        null
    }
}
