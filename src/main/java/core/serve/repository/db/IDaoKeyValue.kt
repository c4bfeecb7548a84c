/*
 * Room interface for a table of string keys and values: read one value by exact key, insert or
 * overwrite an entry, and delete keys that match a LIKE pattern.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.KeyValue

@Dao
interface IDaoKeyValue {
    @Query("SELECT value FROM KeyValue WHERE `key`=:key")
    fun get(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: KeyValue)

    @Query("DELETE FROM KeyValue WHERE `key` LIKE :pattern")
    fun delete(pattern: String)
}
