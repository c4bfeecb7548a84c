package core.common.room

import androidx.room.TypeConverter
import java.sql.Date

/**
 * Room stores a java.sql.Date as its epoch milliseconds.
 */
class DateConverter {
    @TypeConverter
    fun converterDate(date: Date?): Long? = date?.time

    @TypeConverter
    fun revertDate(value: Long?): Date? = value?.let { Date(it) }
}
