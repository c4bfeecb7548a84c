/*
 * Player is a coroutine-scoped base for one playback session whose id, obtained by connect, is
 * passed to every JniUtil call for snapshots, recording, pause, resume and disconnect. connect and
 * disconnect toggle a shared started flag, so each takes effect once per cycle, and disconnect
 * waits for the connect job before the session is closed. Events reaching onEvent are mapped onto
 * the playState and recordTime flows, which callers assign themselves; a null flow drops the
 * update. startRecord and stopRecord are paired through a shared file-name prefix, so stop must
 * follow start.
 */
package com.dratelor.jvplay.flow.player

import android.Manifest
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.AbsPlayerTask
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.flow.IPlayerEvent
import com.dratelor.jvplay.flow.JniUtil
import com.dratelor.jvplay.flow.StateHelper
import com.dratelor.jvplay.vo.HWRecordStep
import com.dratelor.jvplay.vo.HWResponse
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import core.common.JSON
import core.permission.Permission
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber
import top.zibin.luban.SelfEngine

abstract class Player(override val coroutineContext: CoroutineContext = Dispatchers.Default) :
    CoroutineScope, IPlayerEvent {
    /**
     * Stays -1 until the connect coroutine finishes, and is set to -1 when doConnectInner returns
     * null; calls made earlier pass -1.
     */
    var playId = -1
        private set
    var playState: MutableStateFlow<Int>? = null
    var recordTime: MutableStateFlow<Long>? = null

    private var job: Job? = null

    /**
     * Guards connect and disconnect: a second connect while started, or a disconnect while
     * stopped, is ignored.
     */
    private val isStarted = AtomicBoolean(false)

    fun connect() {
        if (isStarted.compareAndSet(false, true)) {
            job = launch {
                playId = doConnectInner() ?: -1
            }
        }
    }

    fun disconnect() {
        if (isStarted.compareAndSet(true, false)) {
            playState = null
            recordTime = null
            // Runs asynchronously, so disconnect returns at once; cancelAndJoin makes the native
            // disconnect wait until the connect job has finished or been cancelled.
            launch {
                job?.cancelAndJoin()
                JniUtil.disconnect(playId)
            }
        }
    }

    protected abstract suspend fun doConnectInner(): Int?

    protected open suspend fun doAfterStart() {}

    protected open suspend fun doBeforeStop() {

    }

    open fun hpsConnected() {
    }

    /**
     * 抓拍
     */
    suspend fun snapShot(): File? = withContext(Dispatchers.IO) {
        // getExternalFilesDir can return null when external storage is unavailable, giving a null
        // result.
        val rootDir = AppApplication.mApplication.getExternalFilesDir("snapShot") ?: return@withContext null
        if (!rootDir.isDirectory || (!rootDir.exists() && !rootDir.mkdirs())) {
            return@withContext null
        }
        // The native snapshot is written to a temporary file, then compressed by SelfEngine into a
        // second file with a fresh timestamp, and the temporary file is deleted; any exception
        // yields null.
        val temp = try {
            File(rootDir, System.currentTimeMillis().toString() + "_temp.jpg").apply {
                JniUtil.snapshot(playId, this.absolutePath)
            }
        } catch (e: Exception) {
            return@withContext null
        }
        try {
            // The native call can return without producing a file.
            if (!temp.exists()) return@withContext null
            val file = File(rootDir, System.currentTimeMillis().toString() + ".jpg")
            val engine = SelfEngine(temp.absolutePath, file)
            engine.compress()
            temp.delete()
            return@withContext file
        } catch (e: Exception) {

        }
        null
    }

    /**
     * 截屏
     */
    suspend fun capture(activity: AppCompatActivity): File? = withContext(Dispatchers.Main) {

        // Writing to the shared folder needs this permission; on denial a toast is shown and null
        // is returned.
        val result = Permission(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!result) {
            AppApplication.toast("权限拒绝!")
            return@withContext null
        }
        val file = withContext(Dispatchers.IO) {
            val rootDir = AbsPlayerTask.getRootFile() ?: return@withContext null

            return@withContext try {
                val file = File(rootDir, "hw_" + System.currentTimeMillis() + ".jpg")
                JniUtil.snapshot(playId, file.absolutePath)
                file
            } catch (e: Exception) {
                null
            }
        } ?: return@withContext null
        if (!file.exists()) return@withContext null
        // Registers the image with the media scanner so it appears in the gallery.
        MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null, null)
        file
    }

    /**
     * Prefix shared by startRecord and stopRecord; a second startRecord overwrites it, so
     * stopRecord only finds the latest recording.
     */
    private var tempFileKey: String = ""
    /**
     * 录像,首先开始
     */
    suspend fun startRecord(activity: AppCompatActivity, action: suspend (Boolean) -> Unit) {
        withContext(Dispatchers.Main) {
            val result = Permission(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (!result) {
                toast("权限拒绝!")
                return@withContext
            }
            val isSuccess = withContext(Dispatchers.IO) {
                val rootDir = AbsPlayerTask.getRootFile() ?: return@withContext null
                return@withContext try {
                    // The counter starts at Integer.MIN_VALUE, and masking with 0x7FFFFFFF clears
                    // the sign bit, so the first key ends in _0, the next in _1 and so on.
                    tempFileKey = "hw_${System.currentTimeMillis()}_${FILE_ID_CREATOR.getAndIncrement() and 0x7FFFFFFF}"
                    JniUtil.startRecord(playId, rootDir.absolutePath, tempFileKey)
                } catch (e: Exception) {
                    null
                }
            }
            // action gets false when the root folder is missing, the native call throws or returns
            // null; it is not called at all when permission is denied.
            action(isSuccess ?: false)
        }
    }

    /**
     * 停止录像
     */
    suspend fun stopRecord() {
        withContext(Dispatchers.Default) {
            JniUtil.stopRecord(playId)
            // Looks in the same root folder that startRecord passed to the native recorder.
            val rootDir = AbsPlayerTask.getRootFile() ?: return@withContext toast(R.string.record_fail)
            // Matches by the prefix set in startRecord; if several files match, the first one in
            // listing order is used.
            val files = rootDir.listFiles { _, name -> name.startsWith(tempFileKey) }
            if (files.isNullOrEmpty()) {
                return@withContext toast(R.string.record_fail)
            }
            val file = files[0]
            MediaScannerConnection.scanFile(
                AppApplication.mApplication,
                arrayOf(file.absolutePath),
                null,
                null
            ) // 通知系统更新图库
            return@withContext toast(R.string.record_successful)
        }
    }

    suspend fun pause(): Boolean {
        return JniUtil.pause(playId)
    }

    suspend fun resume(action: suspend (Boolean) -> Unit) {
        val result = JniUtil.resume(playId)
        action(result)
    }

    override suspend fun onEvent(eventType: Int, eventState: Int, jsonData: String?) {
        when (eventType) {
            // Connection-state events: state 1 sets CONNECTING and calls hpsConnected, 5 sets
            // BUFFERING, 7 sets CONNECTED, several others set DISCONNECTED, and any other state
            // leaves playState unchanged.
            0 -> {
                when (eventState) {
                    1 -> {
                        playState?.value = StateHelper.CONNECTING
                        hpsConnected()
                    }
                    2, 3, 4, 6, 8, 9 -> {
                        playState?.value = StateHelper.DISCONNECTED
                    }
                    5 -> {
                        playState?.value = StateHelper.BUFFERING
                    }
                    7 -> {
                        playState?.value = StateHelper.CONNECTED
                    }
                }
            }
            // Recording progress: time_pos is parsed with HWUtils.formatT8 into epoch
            // milliseconds; a missing or unparsable value leaves recordTime at its last value.
            3 -> {
                var time: Long? = null
                if (jsonData != null) {
                    try {
                        val response = JSON.fromJson<HWResponse<HWRecordStep>>(
                            jsonData,
                            object : TypeToken<HWResponse<HWRecordStep>>() {}.type
                        )
                        time = response?.result?.time_pos?.let { HWUtils.formatT8.parse(it) }?.time
                    } catch (e: Exception) {

                    }
                }
                if (time != null) {
                    recordTime?.value = time
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all players so record keys stay distinct within the process even when two
         * recordings start in the same millisecond.
         */
        internal val FILE_ID_CREATOR = AtomicInteger(Integer.MIN_VALUE)

        /**
         * Uses the public DCIM folder, creating it if absent; returns null only when creation
         * fails.
         */
        private fun getRootFile(): File? {
            val rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (!rootDir.exists()) {
                if (!rootDir.mkdirs()) {
                    return null
                }
            }
            return rootDir
        }

        /**
         * Submits every existing top-level entry of DCIM to the media scanner, and skips the call
         * when the folder is missing or empty.
         */
        fun scanFile() {
            val fileList = mutableListOf<String>()
            val rootDir = getRootFile()
            rootDir?.listFiles()?.forEach {
                if (it.exists()) {
                    fileList.add(it.absolutePath)
                }
            }
            Timber.i("scanFile $fileList")
            if (fileList.isNotEmpty()) {
                MediaScannerConnection.scanFile(
                    AppApplication.mApplication,
                    fileList.toTypedArray(),
                    null,
                    null
                ) // 通知系统更新图库
            }

        }
    }
}
