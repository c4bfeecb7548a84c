/*
 * Downloads a file over HTTP with resume, pause and cancel, and publishes progress as a StateFlow.
 * download runs blocking on the caller's thread, appends to the partial file through a Range
 * request, and writes the full length into the FileJournal. cancel and pause set flags and cancel
 * the OkHttp call from another thread, which ends the read loop. progressNotify mirrors the
 * progress flow into a notification until cancelNotify.
 */
package core.download

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads one URL into its journal's file, resuming with a Range request, and reports the
 * progress (0..100).
 */
class FileDownloader(private val url: String, val mJournal: FileJournal) {
    /**
     * This is volatile because cancel and pause set it from another thread while download reads
     * it.
     */
    @Volatile
    var isCancel = false
        private set

    @Volatile
    private var isPause = false
    /**
     * The call currently running, kept so that cancel and pause can abort a blocking read.
     */
    private var mCall: Call? = null
    private var mNotifyJob: Job? = null
    private val mProgress = MutableStateFlow(0)
    /**
     * The id comes from the URL, so two downloaders for the same URL share one notification.
     */
    private val notifyId = url.hashCode()

    val downloadFile: File get() = mJournal.file

    fun progress(): Flow<Int> = mProgress.asStateFlow()

    /**
     * Blocks until the file is complete (returned) or the download is cancelled or paused (null).
     * A failing request throws.
     */
    @Synchronized
    fun download(): File? {
        // Both flags are reset, so a pause or cancel made before the start has no effect.
        isCancel = false
        isPause = false
        // A file that is already complete returns with no request.
        if (mJournal.isComplete) {
            mProgress.value = 100
            return downloadFile
        }
        val from = mJournal.downloaded
        // With 4000 bytes already on disk, the request asks for "bytes=4000-".
        val request = Request.Builder().url(url)
            .apply { if (from > 0) header("Range", "bytes=$from-") }
            .build()
        val call = DownLoadManager.mOkHttpClient.newCall(request)
        mCall = call
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("download $url: HTTP ${response.code}")
                val body = response.body ?: throw IOException("download $url: no body")
                // A 206 reply means the server honoured the range. Any other success restarts from
                // 0, and opening the output without append truncates the file.
                val append = response.code == 206
                val start = if (append) from else 0L
                // The total is recomputed for a full body or an unknown length; a 206 reply from
                // 4000 with 6000 bytes of content gives 10000, and an unknown length gives -1.
                if (!append || mJournal.total < 0) {
                    mJournal.total = if (body.contentLength() >= 0) start + body.contentLength() else -1
                }
                val total = mJournal.total
                var done = start
                body.byteStream().use { input ->
                    FileOutputStream(downloadFile, append).use { output ->
                        val buf = ByteArray(8 * 1024)
                        while (true) {
                            // The flags are checked before each read; returning null keeps the
                            // partial file for later.
                            if (isCancel || isPause) return null
                            val len = input.read(buf)
                            if (len == -1) break
                            output.write(buf, 0, len)
                            done += len
                            // Progress stops at 99; for example, 5000 of 10000 shows 50. It
                            // reaches 100 only after the completeness check.
                            if (total > 0) mProgress.value = (done * 100 / total).toInt().coerceAtMost(99)
                        }
                    }
                }
                // When the length was unknown, the bytes received become the total, so isComplete
                // holds.
                if (total < 0) mJournal.total = done
            }
        } catch (e: IOException) {
            // Cancelling the call makes the read throw IOException; after a pause or cancel this
            // ends as null instead.
            if (isCancel || isPause) return null
            throw e
        } finally {
            mCall = null
        }
        // A body shorter than the total throws, but the partial file stays for a later resume.
        if (!mJournal.isComplete) throw IOException("download $url: incomplete")
        mProgress.value = 100
        return downloadFile
    }

    /** Stops the download and removes what was downloaded. */
    fun cancel() {
        // The flag is set before the call is cancelled, so the ending download returns null
        // instead of throwing.
        isCancel = true
        mCall?.cancel()
        // clear waits for the monitor held by download, so the files are deleted only after
        // download has returned.
        synchronized(this) { mJournal.clear() }
        mProgress.value = 0
    }

    /** Stops the download and keeps what was downloaded for the next [download]. */
    fun pause() {
        isPause = true
        mCall?.cancel()
    }

    /** Starts a notified download: shows the progress in a notification until [cancelNotify]. */
    fun progressNotify(scope: CoroutineScope, app: Application, title: String, message: String) {
        isCancel = false
        val manager = NotificationManagerCompat.from(app)
        // Notification channels must exist on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            app.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val builder = NotificationCompat.Builder(app, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(message)
            .setOnlyAlertOnce(true)
        // Any earlier collector is cancelled, so one job updates the notification.
        mNotifyJob?.cancel()
        mNotifyJob = scope.launch {
            // The StateFlow first sends its current value and then each change; values that come
            // faster than they are collected can be skipped.
            mProgress.collect {
                manager.notify(notifyId, builder.setProgress(100, it, false).build())
            }
        }
    }

    fun cancelNotify(app: Application) {
        mNotifyJob?.cancel()
        mNotifyJob = null
        NotificationManagerCompat.from(app).cancel(notifyId)
    }

    private companion object {
        const val CHANNEL = "download"
    }
}
