package core.serve.repository.net

import core.serve.stub.CoreInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the IM headers to each request. The token is read on every request, since userAgent keeps
 * the token it was first built with.
 */
class MessageHttpHeaderInterceptor(private val mCoreInfo: CoreInfo) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("User-Agent", mCoreInfo.userAgent)
            .header("appId", mCoreInfo.appId)
            .header("appKey", mCoreInfo.appKey)
            .header("token", mCoreInfo.token)
            .build()
    )
}
