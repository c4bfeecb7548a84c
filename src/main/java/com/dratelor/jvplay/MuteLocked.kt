/*
 * Mutes the current player's audio under the player lock, skipping the native call unless the play
 * id is positive.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.sync.withLock
import timber.log.Timber

suspend fun AbsPlayerTask.muteLocked() {
    locker.withLock {
        if (mPlayId > 0) {
            Jni.holosensPlayerMute(mPlayId, 0)
            Timber.e("AbsPlayer=>audio mute $mPlayId 0")
        }
    }
}
