/*
 * Uploads the given paths through the client's serve on the IO dispatcher.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.vo.UploadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 上传文件,失败时返回 null
 */
internal suspend fun uploadFile(filePaths: List<String>): List<UploadFile>? = withContext(Dispatchers.IO) {
    val serve = try {
        CoreServe.mClient.getServe()
    } catch (e: Exception) {
        Timber.e(e)
        return@withContext null
    }
    // Errors getting the serve or uploading are both logged and return null, so callers cannot
    // tell them apart.
    return@withContext try {
        serve.uploadFile(filePaths)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
