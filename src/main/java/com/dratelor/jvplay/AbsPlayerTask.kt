/*
 * Runs one device channel's player session on Dispatchers.Default and passes every native call
 * through one Mutex, so start, restart, stop, pause, resume, mute and skip never overlap.
 * Subclasses supply doTask, which returns a play id; only an id above zero counts as a live
 * session, and each later Jni call is skipped otherwise. start and restart store the id, run
 * doAfterStart and then report success, while stopInner runs doBeforeStop, disconnects and resets
 * the id to -1. Recording results are looked up in the public DCIM directory and passed to
 * MediaScannerConnection.
 */
package com.dratelor.jvplay

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordDate
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * 抽象播放流程
 * 1     线程切换
 * 1.1   launch {}
 * 1.2   launchLockAndDo {}
 * 1.3   lockAndDo{}
 * 1.4   locker.withLock{}
 * 2     对开启的求->start()
 * 3     对停止的求->stop()
 * 4     启动和暂停调用Jni方法
 * @property deviceId String 设备Id
 * @property channelNo Int 通道号
 * @constructor
 */
abstract class AbsPlayerTask(
    val deviceId: String,
    val channelNo: Int
) : CoroutineScope {
    /**
     * The getter returns Dispatchers.Default, which holds no Job, so coroutines launched here are
     * not children of anything this class can cancel.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default
    /**
     * Mutex is not reentrant, so code already inside locker.withLock must not call lockAndDo or
     * any other method that takes locker again, or it suspends forever.
     */
    val locker = Mutex()//线程锁

    /**
     * Only setOpened sets this to true; start never does, while restart and stopInner clear it.
     */
    @Volatile//开启状态
    var opened = false
        private set
    @Volatile
    var selectTime:Long = 0
        private set
    /**
     * 通道播放Id，Jni返回
     */
    var mPlayId : Int = -1
        private set

    /**
     *  执行播放任务，返回播放Id
     */
    @Throws(Exception::class)
    abstract suspend fun doTask(isContinue: Boolean, streamType: Int): Int?

    /**
     * 开启播放
     * @param streamType Int 码流类型
     * @param block 成功和失败的回调
     */
    fun start(streamType: Int, block: (isSuccessful : Boolean) -> Unit) {
        launch {
            locker.withLock {
                Timber.i("JniEvent=> start AbsPlayerTask begin ")
                // Every failure ends as -1: HWUtils.init returning false, doTask throwing, or
                // doTask returning null, 0 or a negative id. For example, doTask returning 0
                // becomes -1 and block(false) is called.
                mPlayId = try {
                    if (HWUtils.init()) {
                        doTask(true, streamType)?.takeIf { it > 0 } ?: -1
                    } else {
                        -1
                    }
                }catch (e : Exception){
                    -1
                }
                Timber.i("JniEvent=> start AbsPlayerTask doTask end $mPlayId")
                // block runs on a Default pool thread while locker is still held, so it must not
                // take the lock again and must switch threads before touching views.
                if (mPlayId <= 0) {
                    block(false)
                } else {
                    // doAfterStart runs before the success callback and still under the lock.
                    doAfterStart()
                    block(true)
                }
            }
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        launch {
            locker.withLock {
                stopInner()
            }
        }
    }

    /**
     * 重启播放
     * @param isContinue Boolean 是否继续
     * @param streamType Int 码流
     * @param block 成功和失败的回调
     */
    fun restart(isContinue: Boolean, streamType: Int, block: (isSuccessful : Boolean) -> Unit) {
        launch {
            locker.withLock {
                // restart tears down the old session itself rather than calling stopInner, so
                // doBeforeStop is not run on this path.
                if (mPlayId > 0) {
                    Timber.e("AbsPlayer=> stop $mPlayId")
                    Jni.holosensPlayerDisconnect(mPlayId)
                    mPlayId = -1
                }
                opened = false
                Timber.i("JniEvent=> start AbsPlayerTask begin ")
                mPlayId = try {
                    if (HWUtils.init()) {
                        // start always passes true here, while restart forwards the caller's
                        // isContinue.
                        doTask(isContinue, streamType)?.takeIf { it > 0 } ?: -1
                    } else {
                        -1
                    }
                }catch (e : Exception){
                    -1
                }
                Timber.i("JniEvent=> start AbsPlayerTask doTask end $mPlayId")
                if (mPlayId > 0) {
                    doAfterStart()
                    block(true)
                } else {
                    block(false)
                }
            }
        }
    }

    /**
     *  线程中加锁并执行
     *  @param action 待执行Jni
     */
    internal suspend inline fun<T> lockAndDo(crossinline action : (Int) -> T) : T ?{
        // A null result can mean there is no session or that action returned null; callers cannot
        // tell these apart.
        return locker.withLock {
            if (mPlayId > 0){
                action(mPlayId)
            }else{
                null
            }
        }
    }

    /**
     *  线程中加锁并执行
     *  @param action 待执行Jni
     */
    fun<T> launchLockAndDo(action : suspend (Int)-> T){
        launch {
            locker.withLock {
                // The result of action is dropped, and without a live session nothing runs.
                if (mPlayId > 0){
                    action(mPlayId)
                }
            }
        }
    }
    /**
     *  @param context Context
     */
    suspend fun snapShot(context: Context) = withContext(Dispatchers.IO) {
        // The snapshot work runs on the IO dispatcher.
        snapShotFile(context)
    }

    /**
     *
     *  @param activity AppCompatActivity
     */
    suspend fun capture(activity: AppCompatActivity)  = withContext(Dispatchers.Main){
        // The capture work runs on the Main dispatcher.
        captureAndScan(activity)
    }

    /**
     * stopRecord uses this as a file-name prefix to find the finished recording in DCIM.
     */
    var tempFileKey = ""
    /**
     *  @param activity AppCompatActivity
     *  @param action 录像开启结果回调
     */
    fun startRecord(activity: AppCompatActivity, action: suspend (Boolean) -> Unit) {
        launch(Dispatchers.Main){
            // Starting a recording runs on Main and passes this task to StartRecordWithPermission.
            StartRecordWithPermission(activity, action, this@AbsPlayerTask).startRecord()
        }
    }

    /**
     *  停止录像并提示结果
     */
    fun stopRecord(){
        launch(Dispatchers.Main) {
            // withLock suspends rather than blocks, so waiting here does not freeze the main
            // thread.
            locker.withLock {
                if (mPlayId > 0) {
                    Jni.holosensPlayerRecordStop(mPlayId)
                }
            }
            // The file search runs after the lock is released. listFiles gives no order, so
            // files[0] is any matching file, and a missing DCIM directory or no match shows the
            // failure message.
            val dcimFile = getRootFile()
            var resultId = R.string.record_fail
            if (dcimFile != null){
                val files = dcimFile.listFiles { dir, name ->
                    name.startsWith(tempFileKey)
                }
                if (files?.isNotEmpty() == true){
                    val file = files[0]
                    MediaScannerConnection.scanFile(AppApplication.mApplication, arrayOf(file.absolutePath), null, null)
                    resultId = R.string.record_successful
                }
            }
            toast(resultId)
        }

    }
    @Keep
    fun stopRecordInner(playId: Int) {
        Jni.holosensPlayerRecordStop(playId)
        scanFile()
    }


    /**
     *  停止播放的内部实现
     */
    suspend fun stopInner(){
        // The caller must hold locker, as stop does, because mPlayId is read and reset here.
        opened = false
        doBeforeStop()
        if (mPlayId > 0) {
            Timber.e("AbsPlayer=> stop $mPlayId")

            Jni.holosensPlayerDisconnect(mPlayId)
            mPlayId = -1
        }
    }

    /**
     *  开启后的处理回调
     */
    @CallSuper
    internal open suspend fun doAfterStart(){

    }

    /**
     *  关闭前的处理回调
     */
    @CallSuper
    internal open suspend fun doBeforeStop(){

    }

    /**
     *  标记已经开启
     */
    fun setOpened(){
        // Marks the session as opened; nothing in this class calls it.
        opened = true
    }

    /**
     *  播放开启状态
     *  @return Boolean  true 已获取播放Id
     */
    fun isStarting()  = this.mPlayId > 0
    /**
     *  查询录像时间信息
     *  @param year Int 年
     *  @param month Int 月
     *  @return List<HWRecordDate>?
     */
    open suspend fun queryRecordDates(year: Int, month: Int, streamType: Int): List<HWRecordDate>? {
        // The base class has no record support and returns null; subclasses override this.
        return null
    }

    /**
     *  查询录像列表
     *  @param time Long 秒 时间
     *  @return ArrayList<Array<String>>?
     */
    open suspend fun queryRecordsList(time: Long, streamType: Int): ArrayList<Array<String>>? {
        // Returns null unless a subclass overrides it.
        return null
    }

    /**
     *  查询录像
     *  @param time Long 秒
     *  @return List<HWRecord>?
     */
    open suspend fun queryRecords(time: Long, streamType: Int): List<HWRecord>?{
        // Returns null unless a subclass overrides it.
        return null
    }

    /**
     *  录像回放跳转
     *  @param time Long 毫秒
     *  @param action 跳转结果回调
     */
    fun skipTo(time: Long, action: suspend (success : Boolean) -> Unit){
        launch {
            val rst = locker.withLock {
                if (mPlayId > 0) {
                    try {
                        // The millisecond time is formatted with formatT8 before the native skip.
                        // An exception from either call gives false instead of escaping the
                        // coroutine.
                        val timeStr = HWUtils.formatT8.format(time)
                        Jni.holosensPlayerSkip(mPlayId, timeStr)
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }else{
                    false
                }
            }
            // action runs after the lock is released, on the Default dispatcher.
            action(rst)
        }
    }

    open fun skipToSelectTime(){}
    /**
     *  设置选中时间
     *  @param time Long 毫秒
     */
    fun setSelectPlayTime(time : Long){
        selectTime = time
    }

    /**
     *  静音
     */

    internal fun mute(){
        launchLockAndDo {
            // Passes 0 to mute; sound passes 1 to turn the sound back on.
            Jni.holosensPlayerMute(it, 0)
        }
    }

    /**
     *  关闭静音
     *
     */

    internal fun sound(){
        launchLockAndDo {
            Jni.holosensPlayerMute(it, 1)
        }
    }

    /**
     *  后台暂停
     *
     */
    fun pause(){
        // pause and resume do nothing when there is no live session.
        launch {
            locker.withLock {
                if (mPlayId > 0){
                    Jni.holosensPlayerPause(mPlayId)
                }
            }
        }
    }

    fun resume(){
        launch {
            locker.withLock {
                if (mPlayId > 0){
                    Jni.holosensPlayerResume(mPlayId)
                }
            }
        }
    }

    companion object {
        internal val FILE_ID_CREATOR = AtomicInteger(Int.MIN_VALUE)

        /**
         *  获取图片存储路径
         *  @return File
         */
        fun getRootFile() : File?{
            // Returns the public DCIM directory and creates it if it is missing; it returns null
            // only when mkdirs fails.
            val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (!root.exists()){
                return if (!root.mkdirs()){
                    null
                }else{
                    root
                }
            }
            return root
        }

        /**
         *  更新图库
         */
        fun scanFile(){
            // listFiles is not recursive, so only the direct entries of DCIM are sent, including
            // subdirectories, and nothing is sent when there are none.
            val scanList = mutableListOf<String>()

            getRootFile()?.let { file ->
                val listFiles = file.listFiles()
                listFiles?.let { files ->
                    for (f in files) {
                        if (f.exists()) {
                            scanList.add(f.absolutePath)
                        }
                    }
                }
            }
            Timber.i("scanFile $scanList")
            if (scanList.isNotEmpty()) {
                MediaScannerConnection.scanFile(AppApplication.mApplication, scanList.toTypedArray(), null, null)
            }
        }
    }
}
