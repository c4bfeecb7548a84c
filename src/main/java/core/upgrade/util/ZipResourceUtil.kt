package core.upgrade.util

import android.content.res.Resources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The H5 bundle under `<rootPath>/holosens`, with its version in `<rootPath>/holosens.version`.
 */
class ZipResourceUtil(rootPath: String) {
    companion object {
        /** The bundle shipped in the app's assets. */
        const val ASSET = "holosens.zip"

        private val progress = MutableSharedFlow<Int>(extraBufferCapacity = 2)

        /** 0 when an unzip starts, 1 when it has finished. */
        val unzipProgress: SharedFlow<Int> = progress
    }

    private val dest = File(rootPath, "holosens").path
    private val versionPath = "$dest.version"

    fun getVersion(): Int = VersionFile(versionPath).version

    /** Unzips a downloaded bundle and stores its version. */
    suspend fun unzip(file: File, version: Int) = unzipAndStore(version) { UnZip.unzip(file, dest) }

    /** Unzips the shipped bundle unless one of this version or newer is already in place. */
    suspend fun unzipAsset(res: Resources, version: Int) {
        if (getVersion() >= version && File(dest, "index.html").exists()) return
        unzipAndStore(version) { UnZip.unzip(res.assets, ASSET, dest) }
    }

    /** True when the bundle was unzipped. */
    private suspend fun unzipAndStore(version: Int, block: suspend () -> Boolean): Boolean {
        progress.tryEmit(0)
        val unzipped = block()
        if (unzipped) {
            withContext(Dispatchers.IO) { VersionFile(versionPath).use { it.putVersion(version) } }
        }
        progress.tryEmit(1)
        return unzipped
    }
}
