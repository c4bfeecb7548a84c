/*
 * Passes 1 to the native mute call, where muteLocked passes 0, under the player lock for a
 * positive play id.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.sync.withLock
import timber.log.Timber

suspend fun AbsPlayerTask.soundLocked() {
    locker.withLock {
        if (mPlayId > 0) {
            Jni.holosensPlayerMute(mPlayId, 1)
            Timber.e("AbsPlayer=>audio sound $mPlayId 1")
        }
    }
}
