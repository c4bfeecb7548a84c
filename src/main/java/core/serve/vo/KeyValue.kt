/*
 * A Room table of string keys to optional string values.
 */
package core.serve.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class KeyValue(@PrimaryKey var key: String, var value: String?)
