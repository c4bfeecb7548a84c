/*
 * Runs downloads in a process-wide coroutine scope on the IO dispatcher, reusing one
 * FileDownloader per URL so every call about the same URL acts on the same download. init must run
 * before any other entry point, because checkAndInit rejects calls while the download directory is
 * unknown. Each downloader writes to a file in the app's external downloads directory, named by
 * the MD5 hex of the URL plus the URL's suffix. downloadAndNotify retries a download in a
 * background loop and, once a file comes back, opens it with the package installer.
 */
package core.download

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import okio.ByteString.Companion.encodeUtf8

object DownLoadManager :CoroutineScope {

    internal lateinit var mApplication: Application
    private var rootPath:String? = null

    /**
     * SupervisorJob keeps one failed download coroutine from cancelling the scope and the other
     * downloads launched in it.
     */
    override val coroutineContext: CoroutineContext= SupervisorJob() + Dispatchers.IO
    internal val mOkHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    /**
     * Keyed by the MD5 hex of the URL; access is guarded by synchronizing on the map itself.
     */
    private val cacheDownloader = HashMap<String, FileDownloader>()

    fun init(application: Application){
        this.mApplication = application
        // Null when external storage is unavailable, which leaves every later checkAndInit call
        // throwing.
        rootPath = application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
    }

    internal fun checkAndInit(url:String){
        if(url.isEmpty()){
            throw Exception("url 不能为空")
        }
        if(rootPath.isNullOrEmpty()){
            throw Exception("rootPath为空,DownLoadManager 需要初始化!")
        }
    }

    private fun getFileDownloader(url: HttpUrl): FileDownloader {
        return getFileDownloader(url.toString())
    }

    fun getFileJournal(url: HttpUrl): FileJournal {
        return getFileDownloader(url.toString()).mJournal
    }

    private fun getFileDownloader(url:String): FileDownloader {
        synchronized(cacheDownloader){
            val key = url.encodeUtf8().md5().hex()
            return cacheDownloader[key] ?: let {
                // Only a dot in the last path segment starts a suffix, not one in the host name.
                val indexOf = url.lastIndexOf(".").takeIf { it > url.lastIndexOf("/") } ?: -1
                // For example, a URL ending in /app.apk yields .apk, while one ending in /download
                // yields .unknown.
                val suffix = if (indexOf != -1) {
                    url.substring(indexOf)
                } else {
                    ".unknown"
                }

                val rootPath = rootPath!!

                val file = File(rootPath)
                if (!file.exists()) {
                    file.mkdirs()
                }

                // The file name is the URL hash plus the suffix, so the same URL reuses the same
                // file across calls.
                val journalFile = File("$rootPath/$key$suffix")
                val journal = FileJournal(journalFile)
                FileDownloader(url, journal).apply {
                    cacheDownloader[key] = this
                }
            }
        }
    }


    /**
     * 阻塞下载
     * */
    suspend fun downloadBlock(url: String) = withContext(Dispatchers.IO) {
        checkAndInit(url)
        getFileDownloader(url).download()
    }

    /**
     * 下载并通知进度
     * */
    fun downloadAndNotify( url: String, title: String, message: String) {
        checkAndInit(url)
        val fileDownloader = getFileDownloader(url)
        fileDownloader.progressNotify(this, mApplication, title, message)
        // Each pass treats a non-null result from download() as the finished file; any other
        // outcome, including an exception, gives -1, waits three seconds and retries until the
        // downloader is cancelled.
        launch {
            while (!fileDownloader.isCancel) {
                val download = try {
                    fileDownloader.download()?.let {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // From API 24 a file URI cannot be handed to another app, so a content URI
                        // from the app's FileProvider, registered under the package name plus
                        // .fileprovider, is used instead.
                        val uri = if (Build.VERSION.SDK_INT >= 24) {
                            FileProvider.getUriForFile(
                                mApplication,
                                "${mApplication.packageName}.fileprovider",
                                it
                            )
                        } else {
                            Uri.fromFile(it)
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        mApplication.startActivity(intent)
                        // 101 marks success, which the check below treats as done, ending the
                        // loop.
                        101
                    } ?: -1
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1
                }
                if(download>=100)
                    break
                delay(3000)
            }
            // Runs after success or cancellation, clearing the progress notification.
            fileDownloader.cancelNotify(mApplication)
        }
    }

    /**
     * 取消下载
     * */
    fun cancel( url: String){
        checkAndInit(url)
        getFileDownloader(url).let {
            it.cancel()
            it.cancelNotify(mApplication)
        }
    }

    /**
     * 暂停下载
     * */
    fun pause( url: String){
        checkAndInit(url)
        getFileDownloader(url).let {
            it.pause()
            it.cancelNotify(mApplication)
        }
    }

    /**
     * 进度
     * */
    fun progress( url: String): Flow<Int> {
        checkAndInit(url)
        return getFileDownloader(url).progress()
    }

    fun getDownLoadFile(url: String): File {
        checkAndInit(url)
        return getFileDownloader(url).downloadFile
    }
}
