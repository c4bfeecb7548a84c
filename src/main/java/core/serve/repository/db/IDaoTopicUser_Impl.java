/*
 * Implements IDaoTopicUser with SQLite statements run through a RoomDatabase. The three updates
 * share reusable compiled statements that are built once in the constructor, while the two reads
 * build pooled queries on each call and map cursor rows into TopicUser objects. Every update binds
 * its arguments, runs in its own transaction and returns the number of rows changed. Every read
 * closes its cursor and returns its query to the pool in a finally block, so both are freed even
 * when mapping throws.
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

import core.serve.vo.TopicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoTopicUser_Impl implements IDaoTopicUser {
  private final RoomDatabase __db;

  // Each field holds one compiled UPDATE that acquire hands out; release must give it back before
  // it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUser;
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserFace;
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserName;

  public IDaoTopicUser_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE TopicUser SET nickname=?, thumbnail=? WHERE member=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserFace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE TopicUser SET thumbnail=? WHERE member=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE TopicUser SET nickname=? WHERE member=?";
        return _query;
      }
    };
  }

  @Override
  public int updateUser(final String username, final String name, final String face) {
    // Checks that the caller is not inside a suspending transaction before this blocking write
    // starts.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
    // Positions are 1-based and follow the placeholder order in the SQL, not the parameter order:
    // name is 1, face is 2 and username is 3.
    int _argIndex = 1;
    // A null name is bound as SQL NULL, so the stored nickname is cleared.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (face == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, face);
    }
    _argIndex = 3;
    // A null username gives member=NULL, which is never true in SQL, so no row changes and 0 is
    // returned.
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back.
    __db.beginTransaction();
    try {
      // Counts every matching row across all topics, so a member listed in three topics gives 3.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so it is available to the next
      // caller even when the update fails.
      __preparedStmtOfUpdateUser.release(_stmt);
    }
  }

  // Follows the same steps as updateUser, with face at position 1 and username at position 2; the
  // nickname is left unchanged.
  @Override
  public int updateUserFace(final String username, final String face) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserFace.acquire();
    int _argIndex = 1;
    if (face == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, face);
    }
    _argIndex = 2;
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserFace.release(_stmt);
    }
  }

  @Override
  public int updateUserName(final String username, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserName.release(_stmt);
    }
  }

  @Override
  public TopicUser queryUserWithOutSelf(final long topicId, final String account) {
    // A null account also matches nothing, because member!=NULL is never true, and rows whose
    // member is NULL never qualify either.
    final String _sql = "SELECT * FROM TopicUser WHERE topicId=? AND member!=? LIMIT 1";
    // Borrows a pooled query sized for two arguments; that count must equal the number of
    // placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first, and no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the result lacks that column, so a renamed column fails here before
      // any row is read.
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "removed");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final TopicUser _result;
      // Only the first row is mapped; an empty result returns null.
      if(_cursor.moveToFirst()) {
        _result = new TopicUser();
        _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        _result.setMember(_cursor.getString(_cursorIndexOfMember));
        _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _result.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        _result.setRemoved(_cursor.getInt(_cursorIndexOfRemoved));
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setLetters(_cursor.getString(_cursorIndexOfLetters));
        _result.setCreator(_cursor.getInt(_cursorIndexOfCreator));
        // id is nullable, so a stored NULL stays null instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getLong(_cursorIndexOfId));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, closing the cursor and returning the query to the
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TopicUser> queryByTopic(final long topicId) {
    final String _sql = "SELECT * FROM TopicUser WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "removed");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Capacity comes from the row count; a topic with no members gives an empty list, not null.
      final List<TopicUser> _result = new ArrayList<TopicUser>(_cursor.getCount());
      // Rows arrive in whatever order SQLite returns them, since the query has no ORDER BY.
      while(_cursor.moveToNext()) {
        final TopicUser _item;
        _item = new TopicUser();
        _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        _item.setMember(_cursor.getString(_cursorIndexOfMember));
        _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        _item.setRemoved(_cursor.getInt(_cursorIndexOfRemoved));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        _item.setCreator(_cursor.getInt(_cursorIndexOfCreator));
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.setId(null);
        } else {
          _item.setId(_cursor.getLong(_cursorIndexOfId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this implementation needs no converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
