package core.common

import android.content.SharedPreferences
import android.os.Parcel
import com.google.gson.Gson
import java.sql.Date

/**
 * The shared [JSON], for callers that ask for it as a function.
 */
fun getJSON(): Gson = JSON

/**
 * The stored string, or "" when the key is absent.
 */
fun SharedPreferences.get(key: String): String = getString(key, "") ?: ""

fun SharedPreferences.getDefaultNull(key: String): String? = getString(key, null)

fun SharedPreferences.Editor.put(key: String, value: String?): SharedPreferences.Editor = putString(key, value)

/**
 * A null string comes back as "".
 */
fun Parcel.readStringNoNull(): String = readString() ?: ""

/**
 * Writes a flag int (0 = null, 1 = present) and, when present, the value; readIntOrNull reads the same.
 */
fun Parcel.writeIntOrNull(value: Int?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(value)
    }
}

fun Parcel.readIntOrNull(): Int? = if (readInt() == 0) null else readInt()

fun Parcel.writeLongOrNull(value: Long?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeLong(value)
    }
}

fun Parcel.readLongOrNull(): Long? = if (readInt() == 0) null else readLong()

fun Parcel.writeDate(date: Date?) = writeLongOrNull(date?.time)

fun Parcel.readDate(): Date? = readLongOrNull()?.let { Date(it) }
