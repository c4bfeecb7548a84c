package com.dratelor.jvplay.flow

import android.util.SparseArray
import android.view.SurfaceView
import com.dratelor.jvplay.Jni
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.formatT8
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 把底层的event消息放到协程中处理
 */
class JniUtil private constructor() : CoroutineScope {

    /**
     * 协程执行器
     */
    override val coroutineContext: CoroutineContext = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()

    /**
     * 是否初始化过
     */
    private var isInit = false

    /**
     * 添加player时，用的锁--尽量把一些小的操作放到锁里
     */
    private val locker = Mutex()

    /**
     * 全部player
     */
    private val mEvents = SparseArray<IPlayerEvent>()

    /**
     * 播放连接事件
     * @param player_id Int
     * @param event_type Int
     * @param event_state Int
     * @param json_data String
     */
    fun OnEvent(player_id: Int, event_type: Int, event_state: Int, json_data: String?) {
        // The listener is looked up when the task runs, not when the event arrives, so events for
        // an id removed by then are dropped. The single-thread dispatcher keeps events in arrival
        // order. The lookup takes the lock that guards adding and removing ids; the listener runs
        // outside it.
        launch { locker.withLock { mEvents[player_id] }?.onEvent(event_type, event_state, json_data) }
    }

    /**
     * Every native call except init is made while holding locker, so player calls are serialized
     * with adding and removing ids.
     */
    companion object {

        private val INSTANCE = JniUtil()

        // 是否包含指定key
        private fun SparseArray<IPlayerEvent>.has(key: Int): Boolean = indexOfKey(key) >= 0

        /**
         * 初始化
         * @return Boolean 成功？
         */
        suspend fun init() = withContext(Dispatchers.Default) {
            // Fast path without the lock; the flag is checked again under the lock so concurrent
            // callers do not repeat native init.
            if (INSTANCE.isInit) return@withContext INSTANCE.isInit
            INSTANCE.locker.withLock {
                if (!INSTANCE.isInit) {
                    // 日志配置当前不生效：takeIf { false } 总是得到 null
                    AppApplication.mApplication.takeIf { false }?.let {
                        val dir = it.externalCacheDir?.parent?.let { path -> File(path, "player_log") }
                        if (dir != null) {
                            val ok = dir.exists() || dir.mkdirs()
                            if (ok) {
                                val abslPath = "${dir.absolutePath}/"
                                Timber.i("HWUtils 设置日志路径=>$abslPath  ")
                                Jni.holosensPlayerLogConfig(abslPath, 1)
                            }
                        }
                    }
                    // This instance is handed to native code as the event sink for OnEvent. 0
                    // means success; any other result leaves isInit false, so the next call
                    // retries.
                    INSTANCE.isInit = Jni.holosensPlayerInit(INSTANCE) == 0
                }
            }
            INSTANCE.isInit
        }

        /**
         * 是否有指定Player-id的播放
         * @param playerId Int
         * @return Boolean
         */
        suspend fun hasPlayer(playerId: Int) = INSTANCE.locker.withLock { INSTANCE.mEvents.has(playerId) }

        /**
         * 开始实时连接
         * @param connector IPlayerEvent 连接状态回调
         * @param p2p_info String 设备p2p信息
         * @param channelNo Int 连接的通道号
         * @param streamType Int 连接流的类型
         * @return Int 如果 >0: player-id <0：表示失败
         */
        suspend fun connect(connector: IPlayerEvent, p2p_info: String, channelNo: Int, streamType: Int) = withContext(Dispatchers.Default) {
            // init() is called before taking locker because init() takes the same Mutex, and Mutex
            // is not reentrant.
            if (!init()) return@withContext -1
            INSTANCE.locker.withLock {
                val player = Jni.holosensPlayerConnect(p2p_info, channelNo, streamType)
                // Only positive ids are registered; 0 or any negative native result becomes -1.
                if (player > 0) {
                    INSTANCE.mEvents.append(player, connector)
                    player
                } else -1
            }
        }

        /**
         * 开始录像连接
         * @param connector IPlayerEvent 连接状态回调
         * @param p2p_info String 设备p2p信息
         * @param channelNo Int 连接的通道号
         * @param streamType Int 连接流的类型
         * @param timeStamp Long 要播放的录像时间戳
         * @return Int 如果 >0: player-id <0：表示失败
         */
        suspend fun connectLocalRecord(connector: IPlayerEvent, p2p_info: String, channelNo: Int, streamType: Int, timeStamp: Long) = withContext(Dispatchers.Default) {
            // A timestamp that formatT8 cannot format fails with -1 before init or any native
            // call.
            val time = timeStamp.formatT8() ?: return@withContext -1
            Timber.i("JniUtil connectLocalRecord=> $channelNo $time")
            if (!init()) return@withContext -1
            INSTANCE.locker.withLock {
                val player = Jni.holosensPlayerPlayRecord(p2p_info, channelNo, streamType, time)
                if (player > 0) {
                    INSTANCE.mEvents.append(player, connector)
                    player
                } else -1
            }
        }

        /**
         * 结束连接（断开）
         * @param playerId Int 断开player
         */
        suspend fun disconnect(playerId: Int) {
            withContext(Dispatchers.Default) {
                INSTANCE.locker.withLock {
                    // The id leaves the map before the native disconnect, so later events for it
                    // find no listener. Disconnecting an unknown or already removed id does
                    // nothing.
                    if (INSTANCE.mEvents.has(playerId)) {
                        INSTANCE.mEvents.remove(playerId)
                        Jni.holosensPlayerDisconnect(playerId)
                    }
                }
            }
        }

        /**
         * 显示完成展示或重置Player的尺寸
         * @param playerId Int
         * @param view SurfaceView
         * @return Boolean
         */
        suspend fun show(playerId: Int, view: SurfaceView) = withContext(Dispatchers.Main) {
            // Reading the SurfaceView holder runs on the main thread; the lock only suspends here,
            // it does not block.
            try {
                val holder = view.holder
                val frame = holder.surfaceFrame
                val surface = holder.surface
                val w = frame.width()
                val h = frame.height()
                INSTANCE.locker.withLock {
                    if (INSTANCE.mEvents.has(playerId)) {
                        // The surface is shown at origin 0,0 with the frame's full size, e.g. a
                        // 1920x1080 frame gives w=1920, h=1080.
                        Jni.holosensPlayerShow(playerId, surface, 0, 0, w, h)
                        true
                    } else false
                }
            } catch (e: Exception) {
                // Any exception while reading the surface or showing reports false instead of
                // propagating.
                false
            }
        }

        /**
         * 快照
         * @param playerId Int
         * @param fullName String 保存的文件全名
         */
        suspend fun snapshot(playerId: Int, fullName: String) {
            withContext(Dispatchers.IO) {
                INSTANCE.locker.withLock {
                    if (INSTANCE.mEvents.has(playerId)) {
                        Jni.holosensPlayerSnapshot(playerId, 1, fullName)
                    }
                }
            }
        }

        /**
         * 开始录像
         * @param playerId Int
         * @param savePath String 保存路径
         * @param namePrefix String 录像文件名前缀
         * @return Boolean
         */
        suspend fun startRecord(playerId: Int, savePath: String, namePrefix: String) = withContext(Dispatchers.IO) {
            INSTANCE.locker.withLock {
                if (INSTANCE.mEvents.has(playerId)) {
                    Jni.holosensPlayerRecordStart(playerId, 0, savePath, namePrefix)
                    // True only means the id was registered; the native result is not checked.
                    true
                } else false
            }
        }

        /**
         * 停止录像
         * @param playerId Int
         */
        suspend fun stopRecord(playerId: Int) {
            withContext(Dispatchers.IO) {
                INSTANCE.locker.withLock {
                    if (INSTANCE.mEvents.has(playerId)) {
                        Jni.holosensPlayerRecordStop(playerId)
                    }
                }
            }
        }

        /**
         * 静音
         * @param playerId Int
         * @return Boolean
         */
        suspend fun mute(playerId: Int) = INSTANCE.locker.withLock {
            // mute and the calls below run on the caller's dispatcher, with no context switch.
            if (INSTANCE.mEvents.has(playerId)) {
                // Mute passes 0; sound passes 1 to the same native call.
                Jni.holosensPlayerMute(playerId, 0)
                true
            } else false
        }

        /**
         * 打开声音
         * @param playerId Int
         * @return Boolean
         */
        suspend fun sound(playerId: Int) = INSTANCE.locker.withLock {
            if (INSTANCE.mEvents.has(playerId)) {
                Jni.holosensPlayerMute(playerId, 1)
                true
            } else false
        }

        /**
         * 暂停
         * @param playerId Int
         * @return Boolean
         */
        suspend fun pause(playerId: Int) = INSTANCE.locker.withLock {
            if (INSTANCE.mEvents.has(playerId)) {
                Jni.holosensPlayerPause(playerId)
                true
            } else false
        }

        /**
         * 恢复
         * @param playerId Int
         * @return Boolean
         */
        suspend fun resume(playerId: Int) = INSTANCE.locker.withLock {
            if (INSTANCE.mEvents.has(playerId)) {
                Jni.holosensPlayerResume(playerId)
                true
            } else false
        }

        /**
         * 录像模式跳转某一时间戳
         * @param playerId Int
         * @param timeStamp Long
         * @return Boolean
         */
        suspend fun skip(playerId: Int, timeStamp: Long): Boolean {
            // An unformattable timestamp returns false without taking the lock.
            val time = timeStamp.formatT8() ?: return false
            return INSTANCE.locker.withLock {
                if (INSTANCE.mEvents.has(playerId)) {
                    Jni.holosensPlayerSkip(playerId, time)
                    true
                } else false
            }
        }

        /**
         * 设置本地回放播放速度
         * @param playerId Int
         * @param speed Int
         * @return Boolean
         */
        suspend fun setSpeed(playerId: Int, speed: Int) = INSTANCE.locker.withLock {
            if (INSTANCE.mEvents.has(playerId)) {
                Jni.holosensPlayerSetSpeed(playerId, speed)
                true
            } else false
        }

    }

}
