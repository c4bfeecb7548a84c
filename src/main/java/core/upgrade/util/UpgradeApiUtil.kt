/*
 * Requests the given url with OkHttp and returns the list in the parsed Response's obj field, or
 * null on failure. suspendCancellableCoroutine bridges the asynchronous OkHttp callback into the
 * coroutine. Network errors are thrown into the coroutine and caught by the outer try. JSON that
 * cannot be parsed is logged inside the callback and also gives null.
 */
package core.upgrade.util

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.network.RetrofitFactory
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import timber.log.Timber

internal class UpgradeApiUtil(private val url: String) {

    suspend fun loadApi(): List<Project?>? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(url)

            val client = RetrofitFactory.createOkHttpClient().build()

            return@withContext suspendCancellableCoroutine { continuation ->
                client.newCall(request.build()).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The isActive checks stop a cancelled continuation from being resumed.
                        if (continuation.isActive) {
                            continuation.resumeWithException(e)
                        }
                    }

                    override fun onResponse(call: Call, response: okhttp3.Response) {
                        response.body?.string()?.let {
                            // A body that is not the expected JSON gives null instead of throwing here.
                            val res = try {
                                JSON.fromJson<Response?>(it, object : TypeToken<Response>() {}.type)
                            } catch (e: Exception) {
                                Timber.e(e)
                                null
                            }
                            if (continuation.isActive) {
                                continuation.resume(res?.obj)
                            }
                        } ?: run {
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // This is reached when building the request fails or when onFailure's IOException is
            // rethrown here; both cases end in a null result.
            Timber.e(e)
        }

        return@withContext null
    }
}
