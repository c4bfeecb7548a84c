package top.zibin.luban

import java.io.FileInputStream
import java.io.IOException

object Checker {
    /**
     * True when the file starts with the JPEG marker FF D8, whatever its name; false when it can't be read.
     */
    fun isJPG(path: String): Boolean = try {
        FileInputStream(path).use {
            val head = ByteArray(2)
            it.read(head) == 2 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte()
        }
    } catch (e: IOException) {
        false
    }
}
