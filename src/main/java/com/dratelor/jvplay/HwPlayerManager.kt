/*
 * Keeps one current playback task, live or one of three record kinds, and reports its state to
 * observers through LiveData fields. At construction it joins JniEvent.connectEvents, so native
 * open, buffering, close and record-time callbacks arrive here. Each callback is matched against
 * the current task's mPlayId under that task's locker before any state changes. The play methods
 * stop recording, mute, reset and replace the task, then start it with the current stream; start,
 * skipTo and toggleStream restart the existing task instead. The pause and recording flags are
 * atomic booleans changed with compareAndSet, so a repeated toggle takes effect only once.
 */
package com.dratelor.jvplay

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.dratelor.jvplay.event.ConnectEvent
import com.dratelor.jvplay.impl.DjRecordPlayer
import com.dratelor.jvplay.impl.LocalRecordPlayer
import com.dratelor.jvplay.impl.LxRecordPlayer
import com.dratelor.jvplay.impl.OnlinePlayer
import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordDate
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * streamType only seeds streamState. The surface helper is reset with the task each time one is
 * created or restarted, so it follows mPlayTask.
 */
class HwPlayerManager(
    streamType: Int,
    private val mHwSurfaceViewHelper: HwSurfaceViewHelper
) : ConnectEvent {
    /**
     * Null until a play method runs, so before that most actions do nothing and every connection
     * callback returns false.
     */
    private var mPlayTask: AbsPlayerTask? = null
    /**
     * Holds one of the companion codes DISCONNECTED, CONNECTING, CONNECTED, BUFFERING, PAUSE or
     * RESUME.
     */
    val playState = MutableLiveData<Int>()
    /**
     * MUTE_STATE or SOUND_STATE. It stays null until a play method posts MUTE_STATE or toggleAudio
     * runs; toggleAudio treats null as not muted, so the first toggle mutes.
     */
    val soundState = MutableLiveData<Int>()
    /**
     * Last time reported by onPlayRecordState for the current play id.
     */
    val recordTime = MutableLiveData<Long>()
    /**
     * 0 or 1. Readers fall back to 1 when it is null.
     */
    val streamState = MutableLiveData<Int>()
    /**
     * Receives only RECORD_START and RECORD_STOP.
     */
    val recordState = MutableLiveData<Int>()
    /**
     * 0 means normal speed. startRecord refuses any other value, and reset and toggleStream put it
     * back to 0.
     */
    val playSpeed = MutableLiveData<Int>()
    /**
     * True from a successful claim in startRecord until stopRecord, onClose or a failed start
     * callback clears it.
     */
    private val recordStatus = AtomicBoolean(false)
    /**
     * Set by stop, pause and onClose. Cleared by start, reset, onOpened, setSpeed and a successful
     * resume.
     */
    private val pauseState = AtomicBoolean(false)

    init {
        // Registers before any task exists; callbacks that arrive now return false because
        // mPlayTask is null.
        JniEvent.connectEvents.add(this)
        // Uses value rather than postValue so observers see the initial state at once; LiveData
        // requires setValue on the main thread.
        streamState.value = streamType
        playState.value = DISCONNECTED
    }

    /**
     * Play methods call this before assigning the new task, so the stop here and the helper reset
     * both apply to the outgoing task.
     */
    private fun reset() {

        playSpeed.postValue(0)
        playState.postValue(CONNECTING)
        pauseState.set(false)
        mPlayTask?.apply {
            stop()
        }
        mHwSurfaceViewHelper.reset(mPlayTask)
    }



    /**
     * Restarts the existing task unless it is already starting. Only failure is handled here:
     * CONNECTED is posted later by onOpened.
     */
    fun start() {
        mPlayTask?.let {
            if (it.isStarting()) {
                return@let
            }
            pauseState.set(false)
            playState.postValue(CONNECTING)
            mHwSurfaceViewHelper.reset(it)
            // Passes false where toggleStream and skipTo pass true. A null stream falls back to 1.
            it.restart(false, streamState.value ?: 1) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }

    /**
     * Marks pause first so isPlay turns false at once. Recording ends silently before the task
     * stops.
     */
    fun stop() {
        pauseState.set(true)
        stopRecord(false)
        playState.postValue(DISCONNECTED)
        mPlayTask?.apply {
            stop()
        }
    }

    /**
     * Always flips the stored state, but sound() or mute() is called only while the task is
     * starting. Otherwise onBuffering and onOpened apply SOUND_STATE later.
     */
    fun toggleAudio() {

        if (soundState.value == MUTE_STATE) {
            soundState.value = SOUND_STATE
            mPlayTask?.apply {
                if (isStarting()) {
                    sound()
                }
            }
        } else {
            soundState.value = MUTE_STATE
            mPlayTask?.apply {
                if (isStarting()) {
                    mute()
                }
            }
        }
    }

    fun toggleStream() {
        // 1 becomes 0, while 0 or null becomes 1.
        streamState.value = if (streamState.value != 1) {
            1
        } else {
            0
        }
        // An active recording is ended before the stream changes.
        stopRecord(false)
        // The value was just set and is never null here, so this block always runs.
        streamState.value?.let {
            playState.postValue(CONNECTING)
            playSpeed.postValue(0)
            pauseState.set(false)
            mHwSurfaceViewHelper.reset(mPlayTask)
            mPlayTask?.apply {
                restart(true, it) { result ->
                    if (!result) {
                        playState.postValue(DISCONNECTED)
                    }
                }
            }
        }
    }


    /**
     * Returns null when there is no stream type or no task.
     */
    suspend fun queryRecords(time: Long): List<HWRecord>? {
        Timber.i("$this queryRecords ${streamState.value}  $mPlayTask")
        val streamType: Int = streamState.value ?: return null
        return mPlayTask?.queryRecords(time, streamType)
    }

    suspend fun queryRecordsList(time: Long): ArrayList<Array<String>>? {
        val streamType: Int = streamState.value ?: return null
        return mPlayTask?.queryRecordsList(time, streamType)
    }

    /**
     * Reports the outcome as a message string rather than throwing. Success means the returned
     * file exists, so a null file counts as failure.
     */
    suspend fun capture(activity: AppCompatActivity): String {
        if (!isOpen()) {
            return activity.getString(R.string.wait_for_video_show)
        }
        if (isPause()) {
            return activity.getString(R.string.unable_in_paused)
        }
        val dst: File? = mPlayTask?.capture(activity)
        if (dst?.exists() == true) {
            return activity.getString(R.string.capture_success)
        }
        return activity.getString(R.string.capture_fail)
    }

    /**
     * The recordStatus flag decides the direction, not recordState.
     */
    fun toggleRecord(activity: AppCompatActivity) {
        if (recordStatus.get()) {
            stopRecord(true)
        } else {
            startRecord(activity)
        }
    }

    /**
     * Checks in order: the video is open, it is not paused, and it plays at normal speed. Each
     * check shows its own toast.
     */
    private fun startRecord(activity: AppCompatActivity) {
        if (!isOpen()) {
            toast(R.string.wait_for_video_show)
            return
        }
        if (isPause()) {
            toast(R.string.unable_in_paused)
            return
        }
        if (playSpeed.value != 0) {
            toast(R.string.need_normal_speed)
            return
        }
        // The flag is claimed before the asynchronous start, so a second tap during startup gets
        // the record_started toast. A failed callback releases the flag.
        if (recordStatus.compareAndSet(false, true)) {
            mPlayTask?.apply {
                startRecord(activity) {
                    if (it) {
                        recordState.postValue(RECORD_START)
                    } else {
                        recordStatus.set(false)
                        toast(R.string.record_fail)
                    }
                }
            }
        } else {
            toast(R.string.record_started)
        }
    }

    /**
     * showTip is false for internal callers, so stops caused by other actions stay silent.
     */
    private fun stopRecord(showTip: Boolean) {
        // With nothing open there is nothing to stop on the task, so only the flag is cleared.
        if (!isOpen()) {
            if (showTip) {
                toast(R.string.wait_for_video_show)
            }
            recordStatus.set(false)

            return
        }
        // RECORD_STOP is posted only if this call actually switched the flag from true to false.
        if (recordStatus.compareAndSet(true, false)) {
            recordState.postValue(RECORD_STOP)
            mPlayTask?.apply {
                stopRecord()
            }
        } else {
            if (showTip) {
                toast(R.string.record_started)
            }
        }
    }



    // Each callback only acts when the event belongs to the current task's play id.
    override suspend fun onOpening(playId: Int): Boolean {
        // A play id of 0 or below never matches, so events before the task has an id are ignored.
        val task = mPlayTask ?: return false
        return task.locker.withLock {
            val id = task.mPlayId
            if (id > 0) {
                val matched = playId == id
                if (matched) {
                    // Applies any time set through setSelectPlayTime once the matching stream
                    // starts opening.
                    mPlayTask?.skipToSelectTime()
                }
                return@withLock matched
            }
            return@withLock false
        }
    }

    override suspend fun onBuffering(playId: Int): Boolean {
        val task = mPlayTask ?: return false
        return task.locker.withLock {
            val id = task.mPlayId
            if (id > 0) {
                if (playId == id) {
                    playState.postValue(BUFFERING)
                    return@withLock true
                }
            }
            return@withLock false
        }.apply {
            if (this) {
                if (soundState.value == SOUND_STATE) {
                    mPlayTask?.sound()
                }
            }
        }
    }

    override suspend fun onOpened(playId: Int): Boolean {
        val task = mPlayTask ?: return false
        return task.locker.withLock {
            val id = task.mPlayId
            if (id > 0) {
                if (playId == id) {
                    mPlayTask?.setOpened()
                    return@withLock true
                }
            }
            return@withLock false
        }.apply {
            // apply is inline, so this return exits onOpened with false. The next block therefore
            // runs only for a matching play id.
            if (!this) {
                return this
            }
        }.apply {
            pauseState.set(false)
            playState.postValue(CONNECTED)
            // The surface is refreshed only after the stream is confirmed open.
            mHwSurfaceViewHelper.updateSurface()
            if (soundState.value == SOUND_STATE) {
                mPlayTask?.sound()
            }
        }
    }

    /**
     * Uses the id-based inner stops inside the lock rather than stopRecord. After it, pause is
     * true, so togglePauseAndResume goes through resume and then start.
     */
    override suspend fun onClose(playId: Int): Boolean {
        val task = mPlayTask ?: return false
        return task.locker.withLock {
            val id = task.mPlayId
            if (id > 0) {
                if (playId == id) {
                    // The recording is stopped only if one was active. RECORD_STOP is posted
                    // before the task is told.
                    if (recordStatus.compareAndSet(true, false)) {
                        recordState.postValue(RECORD_STOP)
                        mPlayTask?.stopRecordInner(id)
                    }
                    mPlayTask?.stopInner()
                    playState.postValue(DISCONNECTED)
                    pauseState.set(true)
                    return@withLock true
                }
            }
            return@withLock false
        }
    }

    /**
     * The time is forwarded only for the current play id.
     */
    override suspend fun onPlayRecordState(playId: Int, time: Long): Boolean {
        val task = mPlayTask ?: return false
        return task.locker.withLock {
            val id = task.mPlayId
            if (id > 0) {
                if (playId == id) {
                    recordTime.postValue(time)
                    return@withLock true
                }
            }
            return@withLock false
        }
    }

    companion object {

        /**
         * Values stored in soundState.
         */
        const val MUTE_STATE = 0
        const val SOUND_STATE = 1


        /**
         * RECORD_START and RECORD_STOP go to recordState. The other codes go to playState.
         */
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val BUFFERING = 3
        const val RECORD_START = 4
        const val RECORD_STOP = 5
        const val PAUSE = 6
        const val RESUME = 7


        /**
         * Maps a record play type to the string resource of its display name.
         */
        fun Int.getRecordPlayTypeName(): Int {
            // Any unknown type, for example 3, falls back to the generic record name.
            return when (this) {
                PLAY_TYPE_DJ_CLOUD_RECORD -> R.string.dj_remote_record
                PLAY_TYPE_LX_CLOUD_RECORD -> R.string.lx_remote_record
                PLAY_TYPE_LOCAL_RECORD -> R.string.local_record
                else -> R.string.record
            }
        }

        /**
         * Gives Java callers a plain function alongside the extension form.
         */
        @JvmName("recordPlayTypeName") fun getRecordPlayTypeName(type: Int) = type.getRecordPlayTypeName()

        /**
         * These are the keys mapped by getRecordPlayTypeName.
         */
        const val PLAY_TYPE_DJ_CLOUD_RECORD = 0
        const val PLAY_TYPE_LX_CLOUD_RECORD = 1
        const val PLAY_TYPE_LOCAL_RECORD = 2


    }

    /**
     * Changes the playback speed of the current task; changing speed also mutes the sound.
     */
    fun setSpeed(speed: Int): Boolean {

        // Returns true once the change is queued on the task, not when it is applied.
        if (!isOpen()) {
            toast(R.string.wait_for_video_show)
            return false
        }
        // Recording blocks speed changes, just as startRecord requires normal speed.
        if (recordStatus.get()) {
            toast(R.string.is_record_can_set_speed)
            return false
        }
        val task = mPlayTask ?: return false

        // Runs in the task's own coroutine scope. The speed is applied under the task lock only
        // when it differs from the current value.
        task.launch {
            // Reads mPlayTask again because it may have been replaced since launch.
            mPlayTask?.let {
                it.locker.withLock {
                    val id = it.mPlayId
                    if (id > 0) {
                        if (playSpeed.value != speed) {
                            pauseState.set(false)
                            playSpeed.postValue(speed)
                            Jni.holosensPlayerSetSpeed(id, speed)
                        }
                    }
                }
            }
            // Mutes whether or not the speed changed. For example, requesting the current speed
            // still mutes.
            if (soundState.value != MUTE_STATE) {
                soundState.postValue(MUTE_STATE)
                mPlayTask?.apply {
                    if (isStarting()) {
                        mute()
                    }
                }
            }
        }
        return true
    }

    fun playOnline(deviceId: String, channelNo: Int) {
        // The same device and channel keep the current live task untouched; a record task of them
        // is replaced by live playback.
        if (mPlayTask is OnlinePlayer && deviceId == getDeviceId() && channelNo == getChannelNo()) {
            return
        }
        stopRecord(false)
        // Mute is posted before the task is replaced, so the new task starts silent. onBuffering
        // and onOpened call sound() only after the user turns sound on.
        synchronized(soundState) {
            soundState.postValue(MUTE_STATE)
        }
        reset()
        mPlayTask = OnlinePlayer(deviceId, channelNo)
        mHwSurfaceViewHelper.reset(mPlayTask)
        // A null stream leaves the new task created but not started.
        streamState.value?.apply {
            mPlayTask?.start(this) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }

    fun playOnline(deviceId: String, channelNo: Int, stream: Int) {
        // The stream is stored before the same-device check, so it changes even when live playback
        // does not restart. Values other than 0 and 1 become 1.
        streamState.value =
            if (stream == 0 || stream == 1) stream else 1
        // The same check as the two-argument overload, applied after the stream has been stored.
        if (mPlayTask is OnlinePlayer && deviceId == getDeviceId() && channelNo == getChannelNo()) {
            return
        }
        stopRecord(false)
        synchronized(soundState) {
            soundState.postValue(MUTE_STATE)
        }
        reset()
        mPlayTask = OnlinePlayer(deviceId, channelNo)
        mHwSurfaceViewHelper.reset(mPlayTask)
        streamState.value?.apply {
            mPlayTask?.start(this) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }

    /**
     * Unlike playOnline, this always replaces the task, even for the same device and channel.
     */
    fun playLocalRecord(deviceId: String, channelNo: Int, time: Long) {
        stopRecord(false)
        synchronized(soundState) {
            soundState.postValue(MUTE_STATE)
        }
        reset()
        mPlayTask = LocalRecordPlayer(deviceId, channelNo, time)
        mHwSurfaceViewHelper.reset(mPlayTask)
        streamState.value?.apply {
            mPlayTask?.start(this) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }

    /**
     * begin and end are handed unchanged to the new task.
     */
    fun playLxRecord(deviceId: String, channelNo: Int, begin: Long, end: Long) {
        stopRecord(false)
        synchronized(soundState) {
            soundState.postValue(MUTE_STATE)
        }
        reset()
        mPlayTask = LxRecordPlayer(deviceId, channelNo, begin, end)
        mHwSurfaceViewHelper.reset(mPlayTask)
        streamState.value?.apply {
            mPlayTask?.start(this) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }

    /**
     * Same sequence as playLxRecord, with a different task kind.
     */
    fun playDjRecord(deviceId: String, channelNo: Int, begin: Long, end: Long) {
        stopRecord(false)
        synchronized(soundState) {
            soundState.postValue(MUTE_STATE)
        }
        reset()
        mPlayTask = DjRecordPlayer(deviceId, channelNo, begin, end)
        mHwSurfaceViewHelper.reset(mPlayTask)
        streamState.value?.apply {
            mPlayTask?.start(this) { result ->
                if (!result) {
                    playState.postValue(DISCONNECTED)
                }
            }
        }
    }


    /**
     * Recording is stopped before the seek. The result is handled on the main thread.
     */
    fun skipTo(time: Long) {
        stopRecord(false)

        mPlayTask?.skipTo(time) {
            withContext(Dispatchers.Main) {
                if (it) {
                    // A successful seek resumes playback only if it was paused.
                    if (pauseState.compareAndSet(true, false)) {
                        playState.postValue(RESUME)
                        mPlayTask?.resume()
                    }
                } else {
                    // A failed seek restarts the task the way start does, unless it is already
                    // starting, but passes true to restart.
                    mPlayTask?.let {
                        if (it.isStarting()) {
                            return@let
                        }
                        pauseState.set(false)
                        playState.postValue(CONNECTING)
                        mHwSurfaceViewHelper.reset(it)
                        it.restart(true, streamState.value ?: 1) { result ->
                            if (!result) {
                                playState.postValue(DISCONNECTED)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Does nothing without a task. onOpening later calls skipToSelectTime on the task.
     */
    fun setSelectPlayTime(time: Long) {
        mPlayTask?.setSelectPlayTime(time)
    }

    /**
     * The JvmName annotations keep these getters from clashing with getDeviceId, getChannelNo,
     * getStreamType and isPlay in JVM signatures.
     */
    @get:JvmName("deviceIdValue") val deviceId get() = getDeviceId()
    @get:JvmName("channelNoValue") val channelNo get() = getChannelNo()
    @get:JvmName("streamTypeValue") val streamType get() = getStreamType()
    @get:JvmName("isPlayValue") val isPlay get() = isPlay()

    fun getStreamType(): Int {
        // Matches the fallback used by start and skipTo.
        return streamState.value ?: 1
    }

    fun getDeviceId(): String? {
        return mPlayTask?.deviceId
    }

    fun getChannelNo(): Int {
        // Returns 0 when there is no task.
        return mPlayTask?.channelNo ?: 0
    }

    /**
     * Returns null when there is no stream type or no task.
     */
    suspend fun queryRecordDates(year: Int, month: Int): List<HWRecordDate>? {
        Timber.i("queryRecordDates ${streamState.value}  $mPlayTask")
        val streamType: Int = streamState.value ?: return null
        return mPlayTask?.queryRecordDates(year, month, streamType)
    }

    /**
     * Returns null when there is no task.
     */
    suspend fun snapShot(context: Context): File? {
        return mPlayTask?.snapShot(context)
    }


    /**
     * The compareAndSet makes a second pause a no-op. Recording is ended after the task pauses.
     */
    private fun pause() {
        if (mPlayTask?.opened == true) {
            if (pauseState.compareAndSet(false, true)) {
                playState.postValue(PAUSE)
                mPlayTask?.apply {
                    pause()
                }
                stopRecord(false)
            }
        } else {
            toast(R.string.wait_for_video_show)
        }
    }

    /**
     * If the task is not open, resuming means a full start.
     */
    private fun resume() {
        mPlayTask?.let {
            if (it.opened) {
                if (pauseState.compareAndSet(true, false)) {
                    playState.postValue(RESUME)
                    it.resume()
                }
            } else {
                start()
            }
        }
    }

    fun togglePauseAndResume() {
        // Forcing pause on an unopened task sends the toggle to resume, and from there to start.
        // For example, after onClose one tap reconnects.
        if (mPlayTask?.opened != true) {
            pauseState.set(true)
        }
        if (pauseState.get()) {
            resume()
        } else {
            pause()
        }
    }

    fun isPlay(): Boolean {
        // Playing means the task is open and not paused.
        return !pauseState.get() && mPlayTask?.opened == true
    }

    fun isOpen(): Boolean {
        return mPlayTask?.opened == true
    }

    fun isPause(): Boolean {
        return pauseState.get()
    }

}
