/*
 * Keeps an integer version as the first line of a text file. The constructor reads it when the
 * file exists, putVersion changes it only in memory, and close writes it back, so changes persist
 * only if close is called.
 */
package com.lanrolor.holosens.op.webkit

import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class VersionFile(path: String) : File(path), Closeable {

    /**
     * A value of -1 means no version was read or set, and flush then writes nothing.
     */
    var version: Int = -1
        private set

    init {
        if (exists()) {
            FileReader(this).use {
                val lines = it.readLines()
                lines.forEachIndexed { index, line ->
                    when (index) {
                        0 -> {
                            // A non-numeric first line makes valueOf throw out of the constructor.
                            version = Integer.valueOf(line)
                        }
                    }
                }
            }
        }
    }

    fun putVersion(ver: Int) {
        version = ver
    }

    private fun flush() {
        if (version == -1) return
        parentFile?.let {
            // If the parent directory is missing and cannot be created, the write is silently
            // skipped.
            if (!it.exists() && !it.mkdirs()) return
            FileWriter(this, false).use { writer ->
                writer.append(java.lang.String.valueOf(version)).append("\n")
                writer.flush()
            }
        }
    }

    override fun close() {
        flush()
    }
}
