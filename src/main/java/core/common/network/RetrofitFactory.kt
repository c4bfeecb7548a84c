package core.common.network

import okhttp3.OkHttpClient
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory

object RetrofitFactory {
    /**
     * A client builder for the callers to finish. [log] logs each request and its status code
     * through Timber; [timeoutFactor] multiplies the 10 s connect/read/write timeouts.
     */
    fun createOkHttpClient(log: Boolean = true, timeoutFactor: Int = 1): OkHttpClient.Builder {
        val timeout = 10L * timeoutFactor
        val builder = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
        if (log) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(request).also { Timber.i("${request.method} ${request.url} -> ${it.code}") }
            }
        }
        return builder
    }

    /**
     * The platform's default TLS socket factory, for wss connections.
     */
    fun createSSLSocketFactory(): SSLSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory
}
