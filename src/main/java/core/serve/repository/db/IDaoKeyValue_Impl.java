/*
 * Implements the key-value DAO on a RoomDatabase. The constructor prepares a reusable INSERT OR
 * REPLACE adapter and a shared DELETE statement. insert and delete run these inside a transaction
 * that commits only if the statement completes. get binds its key into a pooled query and reads
 * the first column of the first row. Each method releases what it acquired in a finally block.
 * Null arguments and null fields are bound as SQL NULL.
 */
package core.serve.repository.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.serve.vo.KeyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoKeyValue_Impl implements IDaoKeyValue {
  private final RoomDatabase __db;

  // This compiled statement is reused by every insert. On a constraint conflict, REPLACE deletes
  // the clashing row and inserts the new one instead of throwing.
  private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public IDaoKeyValue_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `KeyValue` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        // Placeholders are 1-based and follow the column order of the INSERT: 1 is key and 2 is
        // value.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM KeyValue WHERE `key` LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final KeyValue item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValue.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String pattern) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must go back through release in the finally block, or later deletes
    // cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Example: pattern "cache%" removes the keys cache and cache1, because % matches any run of
    // characters and _ matches a single one. A null pattern matches no key.
    if (pattern == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pattern);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public String get(final String key) {
    final String _sql = "SELECT value FROM KeyValue WHERE `key`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing row and a stored NULL value both return null, so the caller cannot tell them
      // apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because both columns are plain strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
