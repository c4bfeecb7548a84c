/*
 * Uploads a list of local files through the messaging backend and collects the server's UploadFile
 * records. Each call first makes sure the MessageServe shared on messageImpl is built for the
 * current imUrl, rebuilding it when the URL has changed. It then registers for a token if none is
 * stored, and finally compresses and uploads each existing file one at a time. Service creation
 * and registration both run under messageImpl.mMutex, so concurrent requests share one service and
 * one registration. The result is null when imUrl is empty, no service exists, or any step throws;
 * otherwise it is a list that can be shorter than filePaths.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.vo.UploadFile

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

import okhttp3.HttpUrl.Companion.toHttpUrl

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import top.zibin.luban.SelfEngine

class UploadFileRequest(private val messageImpl: MessageImpl, private val filePaths: List<String>, private val owner: MessageImpl) {

    /**
     * The order matters: the service must exist before register can be called, and the token
     * should be stored before uploads so the header interceptor can send it.
     */
    suspend operator fun invoke(scope: CoroutineScope): ArrayList<UploadFile>? {
        try {

            // With no backend URL there is nothing to build a base URL from, so nothing is
            // uploaded.
            if(messageImpl.mCoreInfo.imUrl.isEmpty()){
                return null
            }

            // A cheap check outside the lock is repeated inside it, so callers racing here build
            // only one service. For example, if mWsBaseUrl is A and imUrl is now B, the old
            // service is dropped, B is stored, and a new one is built.
            if(messageImpl.mMessageServe == null || messageImpl.mWsBaseUrl != messageImpl.mCoreInfo.imUrl){
                messageImpl.mMutex.withLock {
                    if(messageImpl.mWsBaseUrl != messageImpl.mCoreInfo.imUrl){
                        messageImpl.mMessageServe = null
                        messageImpl.mWsBaseUrl = messageImpl.mCoreInfo.imUrl
                    }

                    if(messageImpl.mWsBaseUrl.isNotEmpty() && messageImpl.mMessageServe == null){
                        // The builder returned here is extended with the header interceptor before
                        // build, so every MessageServe call carries it.
                        val okHttpClient = RetrofitFactory.createOkHttpClient(false, 2)
                        okHttpClient.addInterceptor(MessageHttpHeaderInterceptor(messageImpl.mCoreInfo))
                        messageImpl.mMessageServe = Retrofit.Builder()
                            .baseUrl(messageImpl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(okHttpClient.build())
                            .build().create(MessageServe::class.java)

                        Timber.i("getMessageServe create ${messageImpl.mMessageServe}")
                    }
                }
            }


            // If registration fails or returns no token, the token stays empty and the upload
            // below still proceeds.
            if(messageImpl.mCoreInfo.token.isEmpty()){
                messageImpl.mMutex.withLock {
                    // 加锁后再次检查，避免重复注册
                    if(messageImpl.mCoreInfo.token.isEmpty()){
                        Timber.i("tryRegister ${messageImpl.mCoreInfo.appKey}, ${messageImpl.mCoreInfo.account},${messageImpl.mCoreInfo.deviceUuid},${messageImpl.mCoreInfo.face} ")
                        // When mMessageServe is null the safe calls yield null, so no token is
                        // stored.
                        val result = messageImpl.mMessageServe?.register(messageImpl.mCoreInfo.appKey, messageImpl.mCoreInfo.account,
                            messageImpl.mCoreInfo.deviceUuid, messageImpl.mCoreInfo.face)?.checkOauth(messageImpl.mCoreServe)
                        if(result?.success == true){
                            result.obj?.let {
                                messageImpl.mCoreInfo.putToken(it)
                            }
                        }
                    }
                }
            }

            // A local copy keeps the whole loop on one instance even if another caller resets the
            // shared field meanwhile.
            val messageServe = messageImpl.mMessageServe
            if(messageServe != null){
                val results = ArrayList<UploadFile>()
                for (item in filePaths) {
                    Timber.e("uploadFile =>${item} ${File(item).exists()}")
                    // Paths that do not exist are skipped silently, so they add no entry to the
                    // results.
                    val uploadFile = File(item).takeIf { it.exists() }
                    if (uploadFile != null) {
                        // The compressed copy is written next to the source as temp_<name> and
                        // deleted once its upload returns or fails.
                        val newFile = SelfEngine(uploadFile.absolutePath, File(uploadFile.parent, "temp_${uploadFile.name}"))
                            .compress(90)
                        try {
                            val multipartList = owner.filesToMultipartBodyParts(newFile)
                            // The service comes from messageImpl, but the multipart conversion and
                            // the checkOauth argument come from owner.
                            val result = messageServe.uploadFile(multipartList).checkOauth(owner.mCoreServe)
                            // Only the first entry of each response is kept; an empty list is skipped.
                            result.obj?.getOrNull(0)?.let {
                                results.add(it)
                            }
                        } finally {
                            newFile.delete()
                        }
                    }
                }
                // This list can be empty when no file existed or every response came back without
                // entries.
                return results
            }
            return null
        } catch (e: Exception) {
            // An exception from any file ends the loop and discards the entries already collected,
            // so the caller gets null.
            Timber.e(e)
        }
        return null
    }
}
