/*
 * Wraps a lazily built Retrofit service and one shared OkHttp client to upload compressed images,
 * fetch live-stream and cloud-record data, and cache device channels. The upload methods compress
 * the source with SelfEngine at quality 90 into a sibling file prefixed "temp_". They post the
 * result as multipart through postFileAndRedirect and delete the compressed file afterwards. The
 * client does not follow redirects, so postFileAndRedirect re-posts to the Location itself.
 * Network work runs on Dispatchers.IO, and channel loading is serialized by a Mutex and published
 * through videoList.
 */
package com.lanrolor.holosens.op.net

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.vo.GetLiveUrlResponse
import com.dratelor.jvplay.vo.HWCloudRecord
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.BuildConfig
import com.lanrolor.holosens.op.getBeginDay
import com.lanrolor.holosens.op.getEndDay
import com.lanrolor.holosens.op.vo.DeviceChannel
import core.common.getJSON
import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import top.zibin.luban.SelfEngine
import java.io.File

class CommonApi() {

    companion object {

        /**
         * Held for the whole of loadVideoBlock, so a second concurrent load waits and then sees
         * the list the first one stored.
         */
        private val lock = Mutex()

        /**
         * Stays null until a load succeeds; loadVideoBlock treats null as "not loaded yet". It is
         * written with postValue because loads run off the main thread.
         */
        val videoList = MutableLiveData<List<DeviceChannel>>()

        private val okHttpClient by lazy {
            createOkHttpClient()
        }

        /**
         * Built on okHttpClient, so service calls share its no-redirect setting.
         */
        val API_SERVICE: ApiService by lazy {
            Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BuildConfig.URL_COMMON_API)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        /**
         * Returns the server's response body as text, or null if the upload fails. The folder is
         * sent, but no device or channel is sent. The compressed file is deleted in finally
         * whether the upload succeeds or throws.
         */
        suspend fun compressAndUpload(
            uploadUrl: String,
            folder: String,
            src: File,
        ): String? {
            return withContext(Dispatchers.IO) {
                val path = src.absolutePath
                val temp = File(src.parent, "temp_" + src.name)
                val compressed = SelfEngine(path, temp).compress(90)
                try {
                    return@withContext postFileAndRedirect(
                        null, null,
                        uploadUrl.toHttpUrl(),
                        folder,
                        compressed
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    compressed.delete()
                }
                return@withContext null
            }
        }

        /**
         * Same as compressAndUpload, but it identifies the device and channel instead of a folder.
         */
        suspend fun screenCompressAndUpload(
            deviceId: String,
            channelId: String,
            uploadUrl: String,
            src: File,
        ): String? {
            return withContext(Dispatchers.IO) {
                screenCompressAndUploadBlock(src,deviceId ,channelId ,  uploadUrl)
            }
        }


        /**
         * Only existing regular files become parts, and the index grows only for those. For
         * example, with three files where the second is missing, the parts are imgFile0 and
         * imgFile1. The folder header is added whenever folder is non-null, while the query
         * parameters need non-blank values.
         */
        private fun postFileAndRedirect(
            deviceId: String?,
            channelId: String?,
            httpUrl: HttpUrl,
            folder: String?,
            vararg files: File,
        ): String? {
            val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            var index = 0
            files.forEach {
                if (it.isFile && it.exists()) {
                    // The part name carries the filename attribute as well
                    bodyBuilder.addFormDataPart(
                        "imgFile" + index + "\"; filename=\"" + it.name,
                        it.name,
                        it.asRequestBody("image/jpg".toMediaType())
                    )
                    index++
                }
            }
            val httpUrlBuilder = httpUrl.newBuilder()
            if (!folder.isNullOrBlank()) {
                httpUrlBuilder.addQueryParameter("folder", folder)
            }
            if (!deviceId.isNullOrBlank()) {
                httpUrlBuilder.addQueryParameter("keyDefence", deviceId)
            }
            if (!channelId.isNullOrBlank()) {
                httpUrlBuilder.addQueryParameter("channelNo", channelId)
            }
            val requestBuilder = Request.Builder()
                .removeHeader("User-Agent")
                .url(httpUrlBuilder.build())
                .post(bodyBuilder.build())
            if (folder != null) {
                requestBuilder.addHeader("folder", folder)
            }
            try {
                // A redirect re-sends the same files and parameters to the Location URL by
                // recursion. A missing or unparsable Location yields null. Any other non-success
                // status, or an exception, also ends in null.
                okHttpClient.newCall(requestBuilder.build()).execute().use {
                    // Follow the redirect by posting the files again to the new location
                    if (it.isRedirect) {
                        return postFileAndRedirect(
                            deviceId,
                            channelId,
                            it.header("Location")?.let { url -> url.toHttpUrlOrNull() }
                                ?: return null,
                            folder, *files
                        )
                    }
                    if (it.isSuccessful) {
                        return it.body?.string()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        suspend fun getPlayOnlineP2pInfo(
            deviceId: String,
            channelId: Int,
            streamType: Int,
        ): GetLiveUrlResponse? {
            return withContext(Dispatchers.IO) {
                API_SERVICE.p2pConnectLive(
                    CoreServe.appToken,
                    deviceId,
                    channelId,
                    if (streamType == 0) "PRIMARY_STREAM" else "SECONDARY_STREAM_1"
                )?.data?.let {
                    // The response data is a JSON string decoded with the shared Gson instance.
                    // Null data makes the whole result null.
                    getJSON().fromJson<GetLiveUrlResponse>(
                        it,
                        object : TypeToken<GetLiveUrlResponse>() {}.type
                    )
                }
            }
        }

        suspend fun getCloudRecordUrl(
            deviceId: String, channelNo: Int,
            begin: Long, end: Long, type: Int,
        ): String? {
            return withContext(Dispatchers.IO) {
                API_SERVICE.getCloudRecordUrl(
                    deviceId, channelNo, begin, end, type
                )?.let { response ->
                    Timber.i("getCloudRecordUrl begin $begin ${HWUtils.format.format(begin)} end $end  ${HWUtils.format.format(end)}  $type")
                    // A non-zero code shows the server message as a toast, if one is present. Data
                    // is returned only when the code is 0; otherwise the result is null.
                    response.takeIf { it.code != 0 }?.message?.let { message ->
                        AppApplication.toast(message)
                    }
                    response.takeIf { it.code == 0 }?.data
                }
            }
        }

        /**
         * Redirects are not followed here: postFileAndRedirect posts the files again itself.
         */
        private fun createOkHttpClient() = OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build()

        /**
         * Blocking body of screenCompressAndUpload; it must run on a background thread because the
         * upload executes synchronously.
         */
        private fun screenCompressAndUploadBlock(src: File, deviceId: String, channelId: String, uploadUrl: String): String? {
            val temp = SelfEngine(src.absolutePath, File(src.parent, "temp_" + src.name)).compress(90)
            try {
                return postFileAndRedirect(deviceId, channelId, uploadUrl.toHttpUrl(), null, temp)
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                temp.delete()
            }
            return null
        }

        /**
         * Loads the company's device channels into videoList, unless they are loaded and not forced.
         */
        private suspend fun loadVideoBlock(force: Boolean) = lock.withLock {
            // A forced load always refetches; otherwise a stored list is kept. A failed request is
            // only logged and leaves the previous value in place.
            if (!force && videoList.value != null) return@withLock
            try {
                // Null data posts nothing, so videoList keeps what it held.
                API_SERVICE.getDeviceChannels(CoreServe.appToken, CoreServe.companyId)?.data?.let { videoList.postValue(it) }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        /**
         * Moves the locked load onto Dispatchers.IO so callers may start it from the main thread.
         */
        suspend fun loadVideo(force: Boolean) {
            withContext(Dispatchers.IO) {
                loadVideoBlock(force)
            }
        }


        suspend fun getCloudRecords(
            deviceId: String,
            channelNo: Int,
            time: Long,
            type: Int,
        ): List<HWCloudRecord>? {
            return withContext(Dispatchers.IO) {
                // The range sent is the formatted getBeginDay and getEndDay of the given time.
                // Only the records list is returned, and it is null when the response or its data
                // is null.
                API_SERVICE.getCloudRecords(
                    CoreServe.companyId, deviceId, channelNo,
                    HWUtils.format.format(time.getBeginDay()),
                    HWUtils.format.format(time.getEndDay()), type
                )?.data?.records
            }
        }

    }


}
