// Stand-in for the native camera SDK behind com.dratelor.jvplay.Jni (a device library that is not
// available): it plays no video. A session gets a play id and reports opening, buffering and
// playing through the sink's OnEvent; record playback reports its position every second; snapshots
// are JPEG files of a plain frame, recordings are files of bytes; the camera keeps the periods it
// streamed live as its SD-card records and answers record queries from them.
package com.dratelor.jvplay

import android.graphics.Bitmap
import android.graphics.Color
import android.view.Surface
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sessions live in one map keyed by play ids from a shared counter, and every event is sent from
 * one daemon scheduler thread. open schedules states 1, 5 and 7 at 100, 200 and 300 ms, each only
 * while that session is still registered. State 7 marks the session opened and starts a one-second
 * ticker. For record playback the ticker adds 1000 times two to the power of the speed, so speed 1
 * adds 2000 ms per tick, unless paused, and reports the new position; a live device session
 * instead opens a recording span that disconnect closes. Queries clip the spans to the requested
 * range, drop the empty ones and answer after 50 ms.
 */
object Jni {
    private class Session(val device: String?, val channel: Int, var position: Long) {
        var opened = false
        var paused = false
        var speed = 0
        var width = 640
        var height = 360
        var since = 0L
        var ticker: ScheduledFuture<*>? = null
        var record: FileOutputStream? = null
    }

    private class Recording(val begin: Long, var end: Long?)

    private val callbacks = Executors.newSingleThreadScheduledExecutor { Thread(it, "jni-events").apply { isDaemon = true } }
    private val ids = AtomicInteger(0)
    private val sessions = ConcurrentHashMap<Int, Session>()
    private val recordings = ConcurrentHashMap<String, MutableList<Recording>>()
    private val gson = Gson()
    private val t8 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Locale.CHINA)
    private val dayTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    @Volatile
    private var sink: Any? = null

    fun holosensPlayerInit(eventSink: Any): Int {
        sink = eventSink
        return 0
    }

    fun holosensPlayerLogConfig(dir: String, level: Int) {}

    /** info is the P2P info JSON of a live stream, or the URL of a cloud record. */
    fun holosensPlayerConnect(info: String, channelNo: Int, streamType: Int): Int {
        if (info.isBlank()) return -1
        val device = if (info.trimStart().startsWith("{")) deviceOf(info) ?: return -1 else null
        return open(Session(device, channelNo, -1L))
    }

    fun holosensPlayerPlayRecord(info: String, channelNo: Int, streamType: Int, time: String): Int {
        val device = deviceOf(info) ?: return -1
        val position = parse(time) ?: return -1
        return open(Session(device, channelNo, position))
    }

    fun holosensPlayerDisconnect(playId: Int) {
        val session = sessions.remove(playId) ?: return
        session.ticker?.cancel(false)
        session.record?.close()
        if (session.position < 0 && session.device != null) synchronized(recordings) {
            recordings[key(session.device, session.channel)]?.lastOrNull { it.end == null }?.end = System.currentTimeMillis()
        }
    }

    fun holosensPlayerShow(playId: Int, surface: Surface, x: Int, y: Int, w: Int, h: Int) {
        val session = sessions[playId] ?: return
        if (w > 0 && h > 0) {
            session.width = w
            session.height = h
        }
    }

    /** Writes the current frame, a plain picture, as a JPEG file. */
    fun holosensPlayerSnapshot(playId: Int, mode: Int, fullPath: String) {
        val session = sessions[playId]?.takeIf { it.opened } ?: return
        val frame = Bitmap.createBitmap(session.width, session.height, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.rgb(40, 90, 160))
        FileOutputStream(fullPath).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        frame.recycle()
    }

    fun holosensPlayerRecordStart(playId: Int, mode: Int, dirPath: String, namePrefix: String) {
        val session = sessions[playId]?.takeIf { it.opened && it.record == null } ?: return
        session.record = FileOutputStream(File(dirPath, "$namePrefix.mp4")).apply {
            write("stand-in recording of ${session.device ?: "cloud"} channel ${session.channel}\n".toByteArray())
        }
    }

    fun holosensPlayerRecordStop(playId: Int) {
        val session = sessions[playId] ?: return
        session.record?.close()
        session.record = null
    }

    fun holosensPlayerMute(playId: Int, on: Int) {}

    fun holosensPlayerPause(playId: Int) {
        sessions[playId]?.paused = true
    }

    fun holosensPlayerResume(playId: Int) {
        sessions[playId]?.paused = false
    }

    fun holosensPlayerSkip(playId: Int, time: String) {
        val session = sessions[playId] ?: return
        session.position = parse(time) ?: return
        session.paused = false
    }

    /** 0 is normal speed; each step up doubles it, each step down halves it. */
    fun holosensPlayerSetSpeed(playId: Int, speed: Int) {
        sessions[playId]?.speed = speed
    }

    fun holosensPlayerQueryRecordDates(info: String, channel: Int, stream: Int, begin: String, end: String): Int =
        query(info, channel, begin, end, 1) { found ->
            mapOf("dates" to found.flatMap { days(it.first, it.second) }.distinct().sorted())
        }

    fun holosensPlayerQueryRecords(info: String, channel: Int, stream: Int, begin: String, end: String): Int =
        query(info, channel, begin, end, 2) { found ->
            mapOf("records" to found.map { (from, to) ->
                mapOf(
                    "begin_time" to format(dayTime, from), "end_time" to format(dayTime, to),
                    "file_name" to "${from / 1000}.mp4", "file_size" to (to - from) / 1000 * 262144, "type" to "normal"
                )
            })
        }

    private fun open(session: Session): Int {
        val id = ids.incrementAndGet()
        sessions[id] = session
        listOf(1, 5, 7).forEachIndexed { i, state ->
            callbacks.schedule({
                if (sessions[id] === session) {
                    if (state == 7) opened(id, session)
                    event(id, 0, state, null)
                }
            }, 100L * (i + 1), TimeUnit.MILLISECONDS)
        }
        return id
    }

    private fun opened(id: Int, session: Session) {
        session.opened = true
        session.since = System.currentTimeMillis()
        if (session.position < 0) {
            if (session.device != null) synchronized(recordings) {
                recordings.getOrPut(key(session.device, session.channel)) { mutableListOf() }.add(Recording(session.since, null))
            }
        }
        session.ticker = callbacks.scheduleAtFixedRate({
            if (session.position >= 0 && !session.paused) {
                session.position += (1000 * Math.pow(2.0, session.speed.toDouble())).toLong()
                event(id, 3, 0, gson.toJson(mapOf("result" to mapOf("time_pos" to format(t8, session.position)))))
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    private fun query(info: String, channel: Int, begin: String, end: String, type: Int, answer: (List<Pair<Long, Long>>) -> Any): Int {
        val device = deviceOf(info) ?: return -1
        val from = parse(begin) ?: return -1
        val to = parse(end) ?: return -1
        val id = ids.incrementAndGet()
        callbacks.schedule({
            val now = System.currentTimeMillis()
            val found = synchronized(recordings) {
                recordings[key(device, channel)].orEmpty().map { maxOf(it.begin, from) to minOf(it.end ?: now, to) }
            }.filter { it.first <= it.second }
            event(id, type, 0, gson.toJson(mapOf("result" to answer(found))))
        }, 50, TimeUnit.MILLISECONDS)
        return id
    }

    private fun days(from: Long, to: Long): List<String> =
        generateSequence(from) { it + 86_400_000 }.takeWhile { it <= to }.map { format(day, it) }.toList() +
            format(day, to)

    private fun parse(time: String) = synchronized(t8) { runCatching { t8.parse(time)!!.time }.getOrNull() }

    private fun format(pattern: SimpleDateFormat, time: Long) = synchronized(pattern) { pattern.format(time) }

    private fun key(device: String, channel: Int) = "${device}_$channel"

    private fun deviceOf(info: String): String? =
        runCatching { gson.fromJson(info, Map::class.java)["deviceId"] as? String }.getOrNull()

    /** Calls the sink's OnEvent(int, int, int, String) as the native library does. */
    private fun event(playId: Int, type: Int, state: Int, json: String?) {
        val target = sink ?: return
        target.javaClass.getMethod(
            "OnEvent", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        ).invoke(target, playId, type, state, json)
    }
}
