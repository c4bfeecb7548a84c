/*
 * Extracts a zip archive, from a file or from an app asset, into a destination directory on the IO
 * dispatcher. Each public unzip call hands off to an unzipInner overload. That overload swaps the
 * archive's base name for the destination's base name in every entry path and skips entries that
 * resolve outside the destination. It then creates directory entries and copies file entries
 * through writeFile.
 */
package core.upgrade.util

import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnZip {
    companion object {
        suspend fun unzip(file: File, dest: String): Boolean = withContext(Dispatchers.IO) {
            return@withContext unzipInner(file, File(dest))
        }

        suspend fun unzip(asset: AssetManager, srcName: String, dest: String): Boolean = withContext(Dispatchers.IO) {
           return@withContext openAsset(asset, srcName).use { input ->
                unzipInner(input, srcName, File(dest))
           }
        }

        private fun openAsset(asset: AssetManager, srcName: String): InputStream {
            return asset.open(srcName)
        }

        private fun unzipInner(zipFile: File, destFile: File): Boolean {
            return ZipFile(zipFile).use {
                // An archive with no entries returns false and writes nothing.
                if (it.size() < 1) return@use false

                // Entry paths starting with the archive name are moved under the destination's name
                val oldName = zipFile.zipName()
                val entries = it.entries()
                // With app.zip extracted to out, every occurrence of "app" in an entry name
                // becomes "out", so app/a.txt is written to out/out/a.txt.
                val newName = destFile.zipName()

                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement() ?: continue
                    val input = it.getInputStream(entry) ?: continue

                    input.use { fis ->
                        val fName = entry.name
                            .replace(oldName, newName)
                        val dstFile = File(destFile, fName)
                        // An entry whose canonical path leaves destFile, such as ../x, is skipped,
                        // and the result stays true.
                        if (!isInside(destFile, dstFile)) return@use
                        if (entry.isDirectory) {
                            dstFile.mkdirs()
                        } else {
                            writeFile(fis, dstFile)
                        }
                    }
                }
                true
            }
        }

        private fun unzipInner(fis: InputStream, srcZipName: String, destFile: File): Boolean {
            val zis = ZipInputStream(fis)

            // ZipInputStream.available reports 1 until the end of the entries is reached, so a
            // fresh stream passes this check.
            if (zis.available() == 1) {
                zis.use {
                    val dirName = destFile.zipName()
                    val srcName = srcZipName.zipName()

                    while (true) {
                        // nextEntry positions the stream at this entry's data, so writeFile reads
                        // only this entry.
                        val zipEntry = zis.nextEntry ?: break

                        val zipName: String = zipEntry.name.replace(srcName, dirName)
                        val newFile = File(destFile, zipName)
                        if (!isInside(destFile, newFile)) continue

                        if (zipEntry.isDirectory) newFile.mkdirs()
                        else writeFile(zis, newFile)
                    }
                }
                return true
            }

            return false
        }

        private fun writeFile(fis: InputStream, dstFile: File) {
            val p = dstFile.parentFile
            // If the parent directory neither exists nor can be created, nothing is written and no
            // error is raised.
            if (p?.exists() == true || (p?.mkdirs() == true)) {
                FileOutputStream(dstFile).use { fos ->

                    val buf = ByteArray(1024 * 8)
                    // The copy uses 8 KiB chunks until read returns -1, which marks the end of the
                    // current entry on a ZipInputStream.
                    while (true) {
                        when (val len: Int = fis.read(buf, 0, buf.size)) {
                            -1 -> break
                            else -> fos.write(buf, 0, len)
                        }
                    }
                }
            }
        }

        /**
         * Canonical paths resolve . and .. segments, and the separator appended to the base keeps
         * /data/out from matching /data/outside.
         */
        private fun isInside(base: File, target: File): Boolean {
            val basePath = File(base, "").canonicalPath
            val targetPath = target.canonicalPath
            return targetPath == basePath ||
                targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        }

        private fun File.zipName(): String {
            // The match must start at index 1 or later, so app.zip gives app, while .zip stays
            // whole.
            val i: Int = name.lastIndexOf(".zip")
            return when (i >= 1) {
                true -> this.name.substring(0, i)
                else -> this.name
            }
        }

        private fun String.zipName(): String {
            // The whole string is used, so any path prefix in the asset name stays in the result.
            val i: Int = lastIndexOf(".zip")
            return when {
                (i >= 1) -> substring(0, i)
                else -> this
            }
        }
    }
}
