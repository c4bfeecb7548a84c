/*
 * Drives one video player for an activity: it picks a Player class from the play type, device and
 * channel, connects it, and publishes play, stream, record, audio, speed, screen and replay-time
 * state as MutableStateFlows that the UI collects. Connection changes (the play methods, restart,
 * stop and skipTo) run one at a time on Dispatchers.Default under a Mutex. Each one ends an active
 * recording, disconnects the old player, builds a new one, marks CONNECTING and connects. Toggles
 * flip their flow with compareAndSet first and undo the flip when the native call reports failure.
 * setUpSurfaceView must be called so that rendering follows the surface and play state.
 */
package com.dratelor.jvplay.flow

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.flow.player.LocalRecordPlayer
import com.dratelor.jvplay.flow.player.OnlinePlayer
import com.dratelor.jvplay.flow.player.Player
import com.dratelor.jvplay.flow.player.RemoteDJRecordPlayer
import com.dratelor.jvplay.flow.player.RemoteLXRecordPlayer
import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordDate
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.activity.PlayTabRecordActivity
import com.lanrolor.holosens.op.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.io.File

/**
 * Every coroutine started here runs in owner.lifecycleScope, so all of them are cancelled when the
 * activity is destroyed.
 */
class StateHelper(
    private val owner: AppCompatActivity,
    private val mSurfaceView: SurfaceView,
) {

    /**
     * Integer codes held by the state flows below. Each flow uses only its own group, and the
     * toggles depend on exact pairs such as AUDIO_MUTE and AUDIO_SOUND to flip between two values.
     */
    companion object {
        const val DISCONNECTED = 16//播放停止
        const val CONNECTING = 17//正在连接
        const val BUFFERING = 18//正在缓冲
        const val CONNECTED = 19//正在播放
        const val PAUSE = 20//播放暂停
        const val RECORD_START = 35//开始录像
        const val RECORD_STOP = 36//停止录像
        const val AUDIO_MUTE = 65//静音
        const val AUDIO_SOUND = 66//打开声音
        const val SCREEN_LANDSCAPE = 97//横屏
        const val SCREEN_PORTRAIT = 98//竖屏

        // 播放速度
        const val SPEED_NORMAL = 0  // 正常播放速度

        // 播放类型
        const val PLAY_TYPE_UNKNOWN = 80        // 未知
        const val PLAY_TYPE_ONLINE = 81         // 在线流媒体
        const val PLAY_TYPE_RECORD_LOCAL = 82   // 本地录像
        const val PLAY_TYPE_RECORD_REMOTE_LX = 83
        const val PLAY_TYPE_RECORD_REMOTE_DJ = 84
    }

    /**
     * Stream selector, starting at 1. It is written only by playOnline with a stream and by
     * toggleStream, so it stays 0 or 1. getPlayer reads it when it builds a player, so a change
     * takes effect only after a rebuild.
     */
    private val mStreamState = MutableStateFlow(1)
    /**
     * Handed to every player that getPlayer builds, so the player and this class share one flow;
     * isOpen, isPause and the toggles all read it.
     */
    private val mPlayState = MutableStateFlow(DISCONNECTED)
    private val mAudioState = MutableStateFlow(AUDIO_MUTE)
    private val mPlaySpeed = MutableStateFlow(SPEED_NORMAL)
    /**
     * Replay position in milliseconds, starting at the current time. Record players get this flow
     * as recordTime, and setUpSurfaceView copies each value into mSelectTimeStamp.
     */
    private val mRecordPlayTime = MutableStateFlow(System.currentTimeMillis())
    private val mRecordState = MutableStateFlow(RECORD_STOP)
    private val mScreenState = MutableStateFlow(SCREEN_PORTRAIT)

    /**
     * Makes each block launched through lockAndLaunch wait for the previous one, so the
     * disconnect, getPlayer and connect steps of two calls never interleave.
     */
    private val locker = Mutex()
    /**
     * Selects the Player class that getPlayer builds. Only the play methods set it, and stop keeps
     * it.
     */
    private var mPlayType = PLAY_TYPE_UNKNOWN

    // 播放设备id
    private var mDeviceId: String? = null
    private var mChannelNo: Int = 0
    /**
     * Start time given to record players. The record play methods set it, playOnline leaves it
     * unchanged, stop resets it to 0, and skipTo does not change it.
     */
    private var mBeginTimeStamp: Long = 0
    private var mSelectTimeStamp: Long = 0

    /**
     * Replaced only inside lockAndLaunch blocks. capture, the toggles, updateSurface and snapShot
     * read it directly on their own coroutines.
     */
    internal var mPlayer: Player? = null

    /**
     * Call this once after construction. It keeps the screen on, records whether the surface
     * exists, rebinds the player on surface changes and on every play-state change, and keeps
     * mSelectTimeStamp in step with the replay time.
     */
    fun setUpSurfaceView() {
        mSurfaceView.holder?.run {
            setKeepScreenOn(true)
            addCallback(
                object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        isSurfaceCreate = true
                    }

                    override fun surfaceChanged(
                        holder: SurfaceHolder,
                        format: Int,
                        width: Int,
                        height: Int,
                    ) {
                        // A size or format change rebinds the player to the surface. updateSurface
                        // does nothing until surfaceCreated has set the flag.
                        updateSurface()
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        isSurfaceCreate = false
                    }
                },
            )
        }

        // launchWhenStarted holds the collection while the activity is below STARTED. Because a
        // StateFlow keeps its latest value, the surface is rebound to the current state once the
        // activity starts again.
        owner.lifecycleScope.launchWhenStarted {
            mPlayState.collect {
                updateSurface()
            }
        }

        this.recordTimeCollect{
            mSelectTimeStamp = it
        }
    }

    // 在后台线程中串行执行播放控制操作
    private fun lockAndLaunch(block: suspend () -> Unit) {
        // Dispatchers.Default keeps disconnect and connect off the main thread, and withLock runs
        // the blocks one after another in the order they take the lock.
        owner.lifecycleScope.launch(Dispatchers.Default) {
            locker.withLock {
                block.invoke()
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************视频渲染区域**************************/
    /////////////////////////////////////////////////////////////////
    private var isSurfaceCreate: Boolean = false

    /**
     * Binds the current player's playId to the surface view through JniUtil.show on the lifecycle
     * scope's main dispatcher. It does nothing while there is no surface or no player.
     */
    internal fun updateSurface() {
        if (!isSurfaceCreate) return
        owner.lifecycleScope.launch {
            mPlayer?.let { player ->
                JniUtil.show(player.playId, mSurfaceView)
            }
        }
    }

    /**
     * Builds a new player for the current device, channel, stream and play type. It returns null
     * when no device is set or the type is PLAY_TYPE_UNKNOWN. Only the record types take timeStamp
     * and recordTime. Example: after playLocalRecord("a", 2, 1000), it builds a LocalRecordPlayer
     * on channel 2 starting at 1000.
     */
    private fun getPlayer(timeStamp: Long): Player? {
        val deviceId = mDeviceId ?: return null
        return when (mPlayType) {
            PLAY_TYPE_ONLINE -> {
                OnlinePlayer(
                    deviceId = deviceId,
                    channelNo = mChannelNo,
                    stream = mStreamState.value,
                ).apply {
                    playState = mPlayState
                }
            }
            PLAY_TYPE_RECORD_LOCAL -> {
                LocalRecordPlayer(
                    deviceId = deviceId,
                    channelNo = mChannelNo,
                    stream = mStreamState.value,
                    timeStamp = timeStamp,
                ).apply {
                    playState = mPlayState
                    recordTime = mRecordPlayTime
                }
            }
            PLAY_TYPE_RECORD_REMOTE_LX -> {
                RemoteLXRecordPlayer(
                    deviceId = deviceId,
                    channelNo = mChannelNo,
                    stream = mStreamState.value,
                    timeStamp = timeStamp,
                ).apply {
                    playState = mPlayState
                    recordTime = mRecordPlayTime
                }
            }
            PLAY_TYPE_RECORD_REMOTE_DJ -> {
                RemoteDJRecordPlayer(
                    deviceId = deviceId,
                    channelNo = mChannelNo,
                    stream = mStreamState.value,
                    timeStamp = timeStamp,
                ).apply {
                    playState = mPlayState
                    recordTime = mRecordPlayTime
                }
            }
            else -> null
        }
    }

    /**
     * toggleRecord has already set RECORD_START when this runs. Recording needs a stream that is
     * playing and not paused.
     */
    private suspend fun startRecord() {
        // The early returns revert the RECORD_START that toggleRecord set, as a failed start does.
        if (!isOpen()) {
            mRecordState.value = RECORD_STOP
            toast(R.string.wait_for_video_show)
            return
        }
        if (isPause()) {
            mRecordState.value = RECORD_STOP
            toast(R.string.unable_in_paused)
            return
        }

        // On failure the state set by toggleRecord is reverted to RECORD_STOP too.
        mPlayer?.startRecord(owner) { success ->
            if (!success) {
                mRecordState.value = RECORD_STOP
                toast(R.string.record_fail)
            }
        }
    }

    /**
     * Every caller sets RECORD_STOP first, so an early return only skips mPlayer.stopRecord and
     * the state stays stopped.
     */
    private suspend fun stopRecord() {
        if (!isOpen()) {
            toast(R.string.wait_for_video_show)
            return
        }
        if (isPause()) {
            toast(R.string.unable_in_paused)
            return
        }
        mPlayer?.stopRecord()
    }

    /**
     * Only CONNECTED and PAUSE count as open. CONNECTING, BUFFERING and DISCONNECTED do not, so
     * capture and recording refuse until playback has started.
     */
    fun isOpen(): Boolean = (mPlayState.value == CONNECTED) or (mPlayState.value == PAUSE)

    fun isPause(): Boolean = mPlayState.value == PAUSE

    /**
     * True for PAUSE or DISCONNECTED. CONNECTING, BUFFERING and CONNECTED give false.
     */
    fun isPauseOrStop(): Boolean = isPause() or (mPlayState.value == DISCONNECTED)

    /**
     * Rebuilds the player with the same device, channel, type and begin time, which picks up a
     * changed stream value. toggleStream relies on this.
     */
    fun restart() = lockAndLaunch {
        // compareAndSet moves RECORD_START to RECORD_STOP before stopRecord runs, so observers see
        // the recording end even if stopRecord returns early. With no recording running, nothing
        // happens. The other connection changes use the same step.
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        mPlayer = getPlayer(mBeginTimeStamp)
        // CONNECTING is set before connect, so the surface observer and isOpen already see a
        // pending connection rather than the old state.
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * 播放实时视频
     */
    fun playOnline(deviceId: String, channelNo: Int) = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        // Device and type are replaced only after the old player is disconnected. The current
        // stream value and mBeginTimeStamp are kept.
        mDeviceId = deviceId
        mChannelNo = channelNo
        mPlayType = PLAY_TYPE_ONLINE
        mPlayer = getPlayer(mBeginTimeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * 播放实时视频
     */
    fun playOnline(deviceId: String, channelNo: Int, stream: Int) = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        // Any non-zero stream maps to 1, for example stream 2 plays as 1, so toggleStream always
        // finds 0 or 1.
        mStreamState.value = if (stream == 0) {
            0
        } else {
            1
        }
        mPlayer?.disconnect()
        mDeviceId = deviceId
        mChannelNo = channelNo
        mPlayType = PLAY_TYPE_ONLINE
        mPlayer = getPlayer(mBeginTimeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * 播放本地录像
     */
    fun playLocalRecord(deviceId: String, channelNo: Int, timeStamp: Long) = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        mDeviceId = deviceId
        mChannelNo = channelNo
        // Stored so that restart replays this recording from the same point.
        mBeginTimeStamp = timeStamp
        mPlayType = PLAY_TYPE_RECORD_LOCAL
        mPlayer = getPlayer(mBeginTimeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * 播放远程历史录像（LX）
     */
    fun playLxRecord(
        deviceId: String,
        channelNo: Int,
        begin: Long,
        end: Long,
    ) = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        mDeviceId = deviceId
        mChannelNo = channelNo
        // begin is the start time for this player and for any later restart. playDjRecord does the
        // same with its own player type.
        mBeginTimeStamp = begin
        mPlayType = PLAY_TYPE_RECORD_REMOTE_LX
        mPlayer = getPlayer(mBeginTimeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * 播放远程历史录像（DJ）
     */
    fun playDjRecord(
        deviceId: String,
        channelNo: Int,
        begin: Long,
        end: Long,
    ) = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        mDeviceId = deviceId
        mChannelNo = channelNo
        mBeginTimeStamp = begin
        mPlayType = PLAY_TYPE_RECORD_REMOTE_DJ
        mPlayer = getPlayer(mBeginTimeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    /**
     * Clears device, channel and begin time. mPlayType is left as it was, so a later restart keeps
     * the same play type, but with no device it builds no player.
     */
    fun stop() = lockAndLaunch {
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mDeviceId = null
        mChannelNo = 0
        mBeginTimeStamp = 0
        // DISCONNECTED is set before disconnect. mPlayer keeps its reference, so a later restart
        // disconnects it again before building a new player.
        mPlayState.value = DISCONNECTED
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.disconnect()
    }

    /////////////////////////////////////////////////////////////////
    /***********************拍摄 - 拍照区域**************************/
    /////////////////////////////////////////////////////////////////

    fun capture() {
        // Same open and not-paused checks as recording. The player's capture result then picks the
        // toast, and a null path counts as failure.
        owner.lifecycleScope.launch {
            if (!isOpen()) {
                toast(R.string.wait_for_video_show)
                return@launch
            }
            if (isPause()) {
                toast(R.string.unable_in_paused)
                return@launch
            }
            val path = mPlayer?.capture(owner)
            if (path == null) toast(R.string.capture_fail)
            else toast(R.string.capture_success)
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************切换 - 码流区域**************************/
    /////////////////////////////////////////////////////////////////
    /**
     * 切换码流
     */
    fun toggleStream() {
        // Flips 1 to 0 or 0 to 1 and restarts so a player with the new stream is built. The second
        // compareAndSet runs only when the first fails, so one call flips the stream once.
        // Example: 1 becomes 0, and restart builds a player with stream 0.
        if (mStreamState.compareAndSet(
                1,
                0,
            )
        ) restart()
        else if (this.mStreamState.compareAndSet(
                0,
                1,
            )
        ) restart()
    }

    /////////////////////////////////////////////////////////////////
    /***********************切换 - 录像区域**************************/
    /////////////////////////////////////////////////////////////////
    /**
     * 开始/停止录像
     */
    fun toggleRecord() {
        // The state flips on the calling thread before the launched work runs, so quick repeated
        // calls alternate. startRecord sets RECORD_STOP again when it cannot start.
        if (mRecordState.compareAndSet(RECORD_STOP, RECORD_START))
            owner.lifecycleScope.launch {
                Timber.i("toggleRecord start")
                startRecord()
            }
        else if (this.mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) {
            owner.lifecycleScope.launch {
                Timber.i("toggleRecord stop")
                stopRecord()
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************切换 - 播放状态/暂停与播放区域**************************/
    /////////////////////////////////////////////////////////////////
    /**
     * 暂停/继续 播放
     */
    fun togglePauseAndResume() {
        // Only CONNECTED and PAUSE pass this check, so only those two states reach the flips
        // below.
        if (!isOpen()) {
            toast(R.string.wait_for_video_show)
            return
        }
        // The state changes first. It goes back to PAUSE, or to CONNECTED in the other branch,
        // when JniUtil returns false or there is no player.
        if (mPlayState.compareAndSet(PAUSE, CONNECTED)) owner.lifecycleScope.launch {
            val success: Boolean = mPlayer?.let {
                JniUtil.resume(it.playId)
            } ?: false
            if (!success) mPlayState.value = PAUSE
        }
        else if (mPlayState.compareAndSet(CONNECTED, PAUSE)) owner.lifecycleScope.launch {
            val success = mPlayer?.let { JniUtil.pause(it.playId) } ?: false
            if (!success) mPlayState.value = CONNECTED
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************切换 - 横竖屏区域**************************/
    /////////////////////////////////////////////////////////////////
    fun toggleOrientation() {
        // Flips the screen flow first, so screenStateCollect observers see the new value, then
        // requests the matching orientation from the activity.
        if (mScreenState.compareAndSet(
                SCREEN_PORTRAIT,
                SCREEN_LANDSCAPE,
            )
        ) {
            owner.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (this.mScreenState.compareAndSet(
                SCREEN_LANDSCAPE,
                SCREEN_PORTRAIT,
            )
        ) {
            owner.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    /////////////////////////////////////////////////////////////////
    /***********************切换 - 静音/通话区域**************************/
    /////////////////////////////////////////////////////////////////
    /**
     * 切换静音
     */
    fun toggleAudio() {
        // Audio can be switched only at SPEED_NORMAL; at any other speed the call is ignored.
        if (mPlaySpeed.value != SPEED_NORMAL) return
        // Turning sound on goes back to AUDIO_MUTE when JniUtil.sound returns false or there is no
        // player. The mute branch keeps AUDIO_MUTE whatever JniUtil.mute returns.
        if (mAudioState.compareAndSet(AUDIO_MUTE, AUDIO_SOUND)) owner.lifecycleScope.launch {
            val success: Boolean = mPlayer?.let{
                JniUtil.sound(it.playId)
            } ?: false
            if (!success) mAudioState.value = AUDIO_MUTE
        }
        else if (mAudioState.compareAndSet(AUDIO_SOUND, AUDIO_MUTE)) owner.lifecycleScope.launch {
            mPlayer?.let{
                JniUtil.mute(it.playId)
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 码流区域**************************/
    /////////////////////////////////////////////////////////////////
    fun streamStateCollect(action: suspend (value: Int) -> Unit) {
        // Each collect method starts its own coroutine that calls action with the current value
        // and then with every change, until the activity is destroyed. StateFlow skips a value
        // equal to the one before it.
        owner.lifecycleScope.launch {
            mStreamState.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 录像区域**************************/
    /////////////////////////////////////////////////////////////////
    fun recordStateCollect(action: suspend (value: Int) -> Unit) {
        owner.lifecycleScope.launch {
            mRecordState.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 静音区域**************************/
    /////////////////////////////////////////////////////////////////
    fun audioStateCollect(action: suspend (value: Int) -> Unit) {
        owner.lifecycleScope.launch {
            mAudioState.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 横竖屏区域**************************/
    /////////////////////////////////////////////////////////////////
    fun screenStateCollect(action: suspend (value: Int) -> Unit) {
        owner.lifecycleScope.launch {
            mScreenState.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 播放快慢**************************/
    /////////////////////////////////////////////////////////////////
    fun speedCollect(action: suspend (value: Int) -> Unit) {
        owner.lifecycleScope.launch {
            mPlaySpeed.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 回放区域**************************/
    /////////////////////////////////////////////////////////////////
    fun recordTimeCollect(action: suspend (value: Long) -> Unit) {
        // setUpSurfaceView uses this to keep mSelectTimeStamp current.
        owner.lifecycleScope.launch {
            mRecordPlayTime.collect { action(it) }
        }
    }

    /////////////////////////////////////////////////////////////////
    /***********************状态监听 - 播放状态**************************/
    /////////////////////////////////////////////////////////////////
    fun playStateCollect(action: suspend (value: Int) -> Unit) {
        owner.lifecycleScope.launch {
            mPlayState.collect { action(it) }
        }
    }

    /**
     * First asks the current player to jump to timeStamp. Only when that fails, or there is no
     * player, does it rebuild the player from timeStamp. mBeginTimeStamp is not changed, so a
     * later restart goes back to the original begin time.
     */
    fun skipTo(timeStamp: Long) = lockAndLaunch {
        val success = mPlayer?.let{
            JniUtil.skip(it.playId, timeStamp)
        } ?: false
        if (success) return@lockAndLaunch
        // 跳转失败时按新的时间点重新连接
        if (mRecordState.compareAndSet(RECORD_START, RECORD_STOP)) stopRecord()
        mPlayer?.disconnect()
        mPlayer = getPlayer(timeStamp)
        mPlayState.value = CONNECTING
        mPlaySpeed.value = SPEED_NORMAL
        mPlayer?.connect()
    }

    fun startOnlineRecord(type: Int, remoteType: Int) {
        // Opens PlayTabRecordActivity for the current device, channel and stream with a time of
        // 0L. It does nothing when no device is set, for example after stop.
        val deviceId = mDeviceId ?: return
        PlayTabRecordActivity.startOnlineRecord(
            owner,
            deviceId,
            mChannelNo,
            mStreamState.value,
            0L,
            type,
            remoteType,
        )
    }

    /**
     * The flow is updated before JniUtil.setSpeed is called and is not changed by its result. Any
     * speed other than SPEED_NORMAL blocks toggleAudio, and every reconnect resets the speed to
     * SPEED_NORMAL.
     */
    fun setSpeed(speed: Int) {
        owner.lifecycleScope.launch {
            mPlaySpeed.value = speed
            mPlayer?.let{
                JniUtil.setSpeed(it.playId, speed)
            }
        }
    }

    /**
     * Unlike capture, this makes no open or pause check before asking the player.
     */
    suspend fun snapShot(context: Context): File? {
        // Runs the snapshot on the IO dispatcher. Returns null when there is no player.
        return withContext(Dispatchers.IO) {
            mPlayer?.snapShot()
        }
    }

    suspend fun queryRecordDates(year: Int, month: Int): List<HWRecordDate>? {
        return null
    }

    suspend fun queryRecords(time: Long): List<HWRecord>? {
        return null
    }

}
