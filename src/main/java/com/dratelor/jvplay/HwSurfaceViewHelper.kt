/*
 * Binds the SurfaceView's current surface to a native player through Jni.holosensPlayerShow,
 * caching the last play id, size and surface so the native call repeats only when one of them
 * changes. reset must supply a task first: its coroutine scope runs the updates started by surface
 * changes, and its lock guards each comparison. Work runs on Dispatchers.Default, and only the
 * native show call switches to Main.
 */
package com.dratelor.jvplay

import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import timber.log.Timber

class HwSurfaceViewHelper(private val mSurfaceView: SurfaceView) {


    @Volatile
    private var lastWidth: Int? = null

    @Volatile
    private var lastHeight: Int? = null
    private var lastSurface: Surface? = null

    @Volatile
    private var lastPlayId = -1
    /**
     * Set and cleared by the surface callbacks; while false, updates leave the native player
     * untouched.
     */
    private var isSurfaceCreate = false
    private var mPlayTask: AbsPlayerTask? = null


    init {
        mSurfaceView.holder?.let { holder ->
            holder.setKeepScreenOn(true)
        }

        mSurfaceView.holder?.let { holder ->
            holder.addCallback(object : SurfaceHolder.Callback {

                override fun surfaceCreated(holder: SurfaceHolder) {
                    isSurfaceCreate = true
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    Timber.i("SurfaceStateView surfaceChanged $width $height ")
                    // Zeroing the cached size makes any real size differ from it, so a 1920x1080
                    // surface is shown again even if it kept those dimensions.
                    lastWidth = 0
                    lastHeight = 0
                    mPlayTask?.launch {
                        updateSurface(holder.surface, width, height)
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    isSurfaceCreate = false
                }
            })


        }


    }

    /**
     * Clearing lastPlayId to -1 makes the next update with a positive play id differ from the
     * cache and show again.
     */
    fun reset(task: AbsPlayerTask?) {
        mPlayTask = task
        lastWidth = 0
        lastHeight = 0
        lastPlayId = -1
    }

    private suspend fun updateSurface(surface: Surface, width: Int, height: Int) {
        withContext(Dispatchers.Default) {
            Timber.i("SurfaceStateView updateSurface  $width $height ${mPlayTask?.opened} $mPlayTask")
            // Updates do nothing until reset gives a task and that task reports opened.
            val task = mPlayTask ?: return@withContext

            if (!task.opened) {
                return@withContext
            }

            // The lock keeps the play id read and the cache update together; the cache is written
            // before the show call on Main.
            task.locker.withLock {
                val playId = task.mPlayId

                // Show on the surface only when the play id, size or surface changed
                if (playId > 0 && isSurfaceCreate&&(lastPlayId!=playId||lastWidth != width || lastHeight != height || lastSurface != surface)) {
                    lastWidth = width
                    lastHeight = height
                    lastSurface = surface
                    lastPlayId = playId
                    withContext(Dispatchers.Main) {
                        Jni.holosensPlayerShow(playId, surface, 0, 0, width, height)
                        Timber.i("SurfaceStateView updateSurface playId:$playId $width $height update")
                    }
                }
            }
        }
    }

    /**
     * Reads the surface and frame size from the holder; with no holder nothing is updated.
     */
    suspend fun updateSurface() {

        mSurfaceView.holder?.let { holder ->
            val rect = holder.surfaceFrame
            val surface = holder.surface
            val width = rect.width()
            val height = rect.height()

            updateSurface(surface,width,height)
        }
    }


}
