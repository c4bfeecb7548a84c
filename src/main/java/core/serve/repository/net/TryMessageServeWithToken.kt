package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

//如果没有token则需要进行创建
suspend fun MessageImpl.tryMessageServeWithToken(impl: MessageImpl):String?
{
    try {
        if (this.mCoreInfo.imUrl.isEmpty()) return null

        // Unlocked check first; the URL and service are checked again under the mutex so
        // concurrent callers build only one instance.
        if (null == this.mMessageServe)
        {
            this.mMutex.withLock()
            {
                if(this.mWsBaseUrl!=this.mCoreInfo.imUrl)
                {
                    this.mMessageServe=null//代码地址变更了，重新赋值
                    this.mWsBaseUrl = this.mCoreInfo.imUrl
                }
                // 只根据域名创建示例啊
                if (this.mWsBaseUrl.isNotEmpty() && null == this.mMessageServe) {
                    val okBuilder: OkHttpClient.Builder = RetrofitFactory.createOkHttpClient(false, 2)
                    okBuilder.addInterceptor(MessageHttpHeaderInterceptor(this.mCoreInfo))
                    // toHttpUrl throws on a malformed address; the catch below turns that into a
                    // null result.
                    val url = mWsBaseUrl.toHttpUrl()
                    this.mMessageServe = Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okBuilder.build()).build().create(MessageServe::class.java)
                    Timber.i("getMessageServe create ${this.mMessageServe}")
                }
            }
        }

        if(this.mCoreInfo.token.isEmpty())
        { //注册一下，后面就不需要了
            this.mMutex.withLock {
                // Rechecked under the lock so only one caller registers while others wait and
                // reuse the stored token.
                if(this.mCoreInfo.token.isEmpty())
                {
                    Timber.i("tryRegister ${this.mCoreInfo.appKey}, ${this.mCoreInfo.account},${this.mCoreInfo.deviceUuid},${this.mCoreInfo.face} ")
                    this.mMessageServe?.register(appKey = this.mCoreInfo.appKey, username = this.mCoreInfo.account,deviceId =  this.mCoreInfo.deviceUuid,face =  this.mCoreInfo.face)
                        ?.checkOauth(this.mCoreServe)?.let {
                            // The token is stored only on success with a non-null string;
                            // otherwise it stays empty and the next call registers again.
                            if(it.success)
                            {
                                (it.obj as String?)?.let {
                                    this.mCoreInfo.putToken(it)
                                }
                            }
                        }
                }
            }
        }

        if (null == this.mMessageServe) return null    //无法创建Retrofit
        // May still be empty when registration failed.
        return impl.mCoreInfo.token
    }
    catch (e:Exception)
    {
        Timber.e(e)
        return null
    }
}
