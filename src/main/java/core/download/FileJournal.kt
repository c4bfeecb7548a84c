package core.download

import java.io.File

/**
 * The state of one download: the bytes already in [file], and beside it `<file>.journal` with the
 * full length, so an interrupted download resumes where it stopped.
 */
class FileJournal(val file: File) {
    private val journal = File(file.path + ".journal")

    /** Full length in bytes, -1 while unknown. */
    var total: Long
        get() = if (journal.exists()) journal.readText().trim().toLongOrNull() ?: -1 else -1
        set(value) = journal.writeText(value.toString())

    val downloaded: Long get() = if (file.exists()) file.length() else 0

    val isComplete: Boolean get() = total >= 0 && downloaded == total

    fun clear() {
        file.delete()
        journal.delete()
    }
}
