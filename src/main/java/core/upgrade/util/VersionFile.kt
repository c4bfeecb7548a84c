/*
 * Keeps an integer version read from the first line of a file and writes it back, replacing the
 * file, when closed.
 */
package core.upgrade.util

import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter

internal class VersionFile(path: String) : File(path), Closeable {

    var version: Int = -1
        private set

    init {
        if (exists()) {
            FileReader(this).use {
                it.readLines().forEachIndexed { i, line ->
                    when (i) {
                        // If the first line is not an integer, toInt throws from the constructor.
                        0 -> version = line.toInt()
                    }
                }
            }
        }

    }

    /**
     * This changes memory only; close writes the value to the file.
     */
    fun putVersion(ver: Int) {
        version = ver
    }

    private fun flush() {
        val p: File? = parentFile
        if (p?.exists() == true || (p?.mkdirs() == true)) {
            FileWriter(this, false)
                .use {
                    it.append(version.toString()).append("\n")
                    it.flush()
                }
        }
    }

    override fun close() {
        flush()
    }
}
