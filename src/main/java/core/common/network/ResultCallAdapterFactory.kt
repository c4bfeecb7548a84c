/*
 * Wraps Retrofit calls whose type is Call<Result<...>> so that their outcome always arrives as a
 * normal Response holding a Result. get picks those types and creates a ResultCall around each
 * call. ResultCall converts HTTP errors and failures through toResult and failed, in both enqueue
 * and execute.
 */
package core.common.network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets suspend Retrofit functions return [Result]: a 2xx body is the Result itself; an HTTP error
 * gives Result(code = status, success = false); a failed call (network, parsing) gives
 * Result(code = -1, success = false). The call never throws for these.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try other adapter factories for any other return type.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        // resultType is the full Result<X> type, so the converter parses the body straight into a
        // Result.
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != Result::class.java) return null
        return object : CallAdapter<Result<Any?>, Call<Result<Any?>>> {
            override fun responseType(): Type = resultType
            override fun adapt(call: Call<Result<Any?>>): Call<Result<Any?>> = ResultCall(call)
        }
    }
}

private class ResultCall<T>(private val delegate: Call<Result<T>>) : Call<Result<T>> {

    /**
     * A 2xx reply with a body passes through; a non-2xx reply or a missing body gives
     * Result(status, false). A 404 becomes Result(404, false, null).
     */
    private fun toResult(response: Response<Result<T>>): Response<Result<T>> =
        Response.success(response.body()?.takeIf { response.isSuccessful } ?: Result(response.code(), false, null))

    /**
     * The failure is logged and wrapped as a successful Response, so a suspend caller gets
     * Result(-1) instead of an exception.
     */
    private fun failed(t: Throwable): Response<Result<T>> {
        Timber.e(t)
        return Response.success(Result(-1, false, null))
    }

    override fun enqueue(callback: Callback<Result<T>>) {
        delegate.enqueue(object : Callback<Result<T>> {
            override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) {
                // The wrapper is reported as the call so that callers see the same Call they
                // started.
                callback.onResponse(this@ResultCall, toResult(response))
            }

            override fun onFailure(call: Call<Result<T>>, t: Throwable) {
                callback.onResponse(this@ResultCall, failed(t))
            }
        })
    }

    /**
     * Exceptions from a blocking execute are turned into Result(-1) as well.
     */
    override fun execute(): Response<Result<T>> = try {
        toResult(delegate.execute())
    } catch (e: Exception) {
        failed(e)
    }

    /**
     * The clone is wrapped too, so retries keep the same mapping.
     */
    override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())
    override fun isExecuted(): Boolean = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled(): Boolean = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
