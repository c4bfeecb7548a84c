package com.dratelor.jvplay

import kotlinx.coroutines.sync.withLock

suspend fun AbsPlayerTask.startRecordLocked(): Boolean? {
    return AbsPlayerTask.getRootFile()?.run {
        try {
            // Masking the sign bit keeps the id non-negative after overflow: Int.MIN_VALUE becomes
            // 0.
            tempFileKey = "hw_${System.currentTimeMillis()}_${AbsPlayerTask.FILE_ID_CREATOR.getAndIncrement() and Int.MAX_VALUE}"
            // True only when a player was open for the native recording to start on.
            locker.withLock {
                if (mPlayId > 0) {
                    Jni.holosensPlayerRecordStart(mPlayId, 0, absolutePath, tempFileKey)
                }
                mPlayId > 0
            }
        } catch (e: Exception) {
            null
        }
    }
}
