/*
 * Stores and reads chat Message rows in one SQLite table through Room, mostly filtered by topicId
 * and username. Writes reuse statements built once in the constructor: an INSERT OR REPLACE
 * adapter plus three shared DELETE/UPDATE statements. Each of these is acquired, bound, run inside
 * a transaction and released. Reads acquire a pooled RoomSQLiteQuery and bind arguments in
 * placeholder order, then open a cursor with DBUtil.query and copy each row column by column into
 * a new Message. The cursor is closed and the query released in finally. The sort column drives
 * paging and ordering, and messageTime passes through the shared DateConverter in both directions.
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

import core.common.room.DateConverter;
import core.serve.vo.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements IDaoMessage over the RoomDatabase it is given; every overridden method calls
 * assertNotSuspendingTransaction before touching the database, so none of them may be called from
 * inside a suspending (coroutine) Room transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoMessage_Impl implements IDaoMessage {
  // Database every statement, query and transaction in this class runs against; set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Reusable insert adapter for Message; its SQL and binding order are fixed in the constructor,
  // and insert() drives it inside a transaction.
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  // Shared DELETE statement used by clear(); a SharedSQLiteStatement hands out a cached compiled
  // statement when it is free, so callers must release it after use.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Shared UPDATE that marks every message of one topic and account as read; used by the
  // two-argument updateUnReadMessage.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnReadMessage;

  // Shared UPDATE that marks a single message, matched by topic, account and msgId, as read; used
  // by the three-argument updateUnReadMessage.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnReadMessage_1;

  // Single DateConverter instance shared by the insert binding and every read mapping, so
  // messageTime is written with converterDate and read back with revertDate on the same object.
  private final DateConverter __dateConverter = new DateConverter();

  // Builds the insert adapter and the three shared statements up front; they compile their SQL
  // lazily when first acquired, so constructing this DAO does not itself run any SQL.
  public IDaoMessage_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous EntityInsertionAdapter whose createQuery gives the SQL and whose bind maps one
    // Message onto its fifteen placeholders.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that collides with an existing row on a primary or unique
        // key is deleted and replaced by the new one instead of failing; the column list order
        // here must match the placeholder indexes used in bind below.
        return "INSERT OR REPLACE INTO `Message` (`msgId`,`ask`,`code`,`topicId`,`content`,`contentType`,`messageType`,`sender`,`messageTime`,`receiver`,`read`,`sendState`,`companyId`,`username`,`sort`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds fields to placeholders 1 to 15 in the same order as the column list; each nullable
      // field is checked first so a null is stored as SQL NULL rather than being unboxed and
      // throwing a NullPointerException.
      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Index 1 is msgId; a null id is bound as NULL, and that row is then left out of
        // queryMessage lookups because msgId=? never matches NULL in SQL.
        if (value.getMsgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMsgId());
        }
        if (value.getAsk() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getAsk());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCode());
        }
        if (value.getTopicId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTopicId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getContentType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getContentType());
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMessageType());
        }
        if (value.getSender() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSender());
        }
        // messageTime is not stored directly: converterDate turns it into a Long, and a null
        // result is written as NULL, which later keeps that row out of any messageTime>=? filter.
        final Long _tmp;
        _tmp = __dateConverter.converterDate(value.getMessageTime());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getReceiver() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReceiver());
        }
        if (value.getRead() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getRead());
        }
        if (value.getSendState() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSendState());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getCompanyId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUsername());
        }
        // Index 15 is sort, the value every paging query and MAX(sort) read; a row stored with
        // NULL sort is skipped by both sort<? and sort>? filters.
        if (value.getSort() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getSort());
        }
      }
    };
    // DELETE scoped by topic and account; executeUpdateDelete on it reports how many rows went,
    // which clear() returns.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Message WHERE topicId=? AND username=?";
        return _query;
      }
    };
    // Marks every row of a topic and account as read by setting read to 1, the value the unread
    // counts below treat as read.
    this.__preparedStmtOfUpdateUnReadMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Message SET read=1 WHERE topicId =? AND username=?";
        return _query;
      }
    };
    // Same read=1 update narrowed to one msgId; the trailing space in the SQL string does not
    // change the statement.
    this.__preparedStmtOfUpdateUnReadMessage_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Message SET read=1 WHERE topicId =? AND username=? AND msgId = ? ";
        return _query;
      }
    };
  }

  // Inserts zero or more messages in one transaction, so either all rows of the varargs array are
  // written or, if one insert throws, none are kept; an empty array commits an empty transaction.
  @Override
  public void insert(final Message... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes once per element in array order, so with duplicate keys in
      // one call the later element replaces the earlier one.
      __insertionAdapterOfMessage.insert(item);
      // Marking success before the finally block is what makes endTransaction commit; if insert
      // throws, this line is skipped and endTransaction rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes all messages of one topic for one account and returns the number of rows removed, for
  // example 4 if the topic held four rows for that username, or 0 when nothing matched.
  @Override
  public int clear(final long topicId, final String account) {
    __db.assertNotSuspendingTransaction();
    // Acquire hands back the cached compiled DELETE when no other caller holds it, otherwise a
    // fresh one; it must be paired with the release in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, topicId);
    _argIndex = 2;
    // A null account is bound as NULL, and because username=NULL is never true in SQL the delete
    // then removes nothing and returns 0.
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    // Binding happens before the transaction begins; only the execution itself runs inside it.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs before the statement is released, and both sit in finally so the
      // cached statement is returned to the shared slot even when execution throws.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Marks all messages of a topic and account as read by setting read to 1; afterwards
  // queryUnReadMessage for the same pair returns 0, since it counts only read=0 or NULL.
  @Override
  public void updateUnReadMessage(final long topicId, final String account) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnReadMessage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    __db.beginTransaction();
    try {
      // The affected-row count from executeUpdateDelete is discarded here, so callers cannot tell
      // whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnReadMessage.release(_stmt);
    }
  }

  // Marks one message as read when all three of topicId, account and msgId match; a null account
  // or null msgId binds NULL and the update touches no rows.
  @Override
  public void updateUnReadMessage(final long topicId, final String account, final String msgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnReadMessage_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, account);
    }
    // Placeholder 3 is the msgId in the WHERE clause; indexes must follow the order of ? marks in
    // the statement text.
    _argIndex = 3;
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnReadMessage_1.release(_stmt);
    }
  }

  // Returns the highest sort value among one account's messages, or null when that account has no
  // rows.
  @Override
  public Long getLastMessageId(final String account) {
    // MAX over no matching rows still yields one row whose value is NULL, so the empty case is
    // handled by the isNull check rather than by moveToFirst failing.
    final String _sql = "SELECT MAX(sort) FROM Message WHERE username=?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it is returned
    // to the pool by release() in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask DBUtil.query not to copy the cursor and not to attach a
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // Example: rows for the account with sort 3, 7 and 5 give 7; an account with no rows gives a
      // row holding NULL, so null is returned.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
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

  // Looks up one message by msgId and returns it fully populated, or null when no row has that id;
  // if several rows share the id only the first row the cursor yields is returned.
  @Override
  public Message queryMessage(final String msgId) {
    // SELECT * lets the table decide the column order, so indexes are looked up by name below
    // instead of being assumed.
    final String _sql = "SELECT * FROM Message WHERE msgId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails with an exception when a named column is absent from the
      // result, so a table lacking any of these fifteen columns makes the read fail rather than
      // yield half-filled objects.
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final Message _result;
      // moveToFirst returns false on an empty result, which is the only path that produces a null
      // return.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        // Text columns are read with getString without an isNull check because the cursor already
        // returns null for a NULL string column.
        _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        // Numeric columns are checked with isNull first because getInt and getLong return 0 for
        // NULL, which would make a missing value indistinguishable from a stored 0.
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _result.setAsk(null);
        } else {
          _result.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.setCode(null);
        } else {
          _result.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _result.setTopicId(null);
        } else {
          _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _result.setContentType(null);
        } else {
          _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _result.setMessageType(null);
        } else {
          _result.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _result.setSender(_cursor.getString(_cursorIndexOfSender));
        // messageTime is read as a nullable Long and handed to revertDate, the reverse of the
        // converterDate call used when binding the insert.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _result.setMessageTime(__dateConverter.revertDate(_tmp));
        _result.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _result.setRead(null);
        } else {
          _result.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _result.setSendState(null);
        } else {
          _result.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.setSort(null);
        } else {
          _result.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
      } else {
        // No row matched the id, so the method returns null and no Message is created.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one descending page of a topic's messages for an account: rows whose sort is strictly
  // below minId, newest sort first, at most size rows.
  @Override
  public List<Message> queryMessageList(final long topicId, final String account, final long minId,
      final int size) {
    // Example: stored sort values 1 to 10, minId 6 and size 3 give rows with sort 5, 4, 3; passing
    // the smallest sort of that page as the next minId continues with 2, 1.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? AND sort<? ORDER BY sort DESC LIMIT 0,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 4;
    // size fills the LIMIT count with offset 0; a size of 0 gives an empty list, and in SQLite a
    // negative limit removes the upper bound.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      // getCount sizes the list to the number of result rows, so it never has to grow during the
      // loop.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits every row once in the ORDER BY
      // order and leaves an empty list when nothing matched.
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        // Items are appended in cursor order, so the list keeps the descending sort order from the
        // query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the message with the highest sort for a topic and account, or null if that pair has no
  // rows; the filter is the same topicId and username pair used by getLastMessage.
  @Override
  public Message getLastMessageWithCompanyId(final long topicId, final String account) {
    // LIMIT 0,1 keeps only the top row of the descending order; SQLite orders NULL below every
    // value, so a row with NULL sort is returned only when no row of the pair has a sort.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? ORDER BY sort DESC LIMIT 0,1";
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
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final Message _result;
      // Either the single top row is mapped or, for an empty result, null is returned without
      // creating a Message.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _result.setAsk(null);
        } else {
          _result.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.setCode(null);
        } else {
          _result.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _result.setTopicId(null);
        } else {
          _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _result.setContentType(null);
        } else {
          _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _result.setMessageType(null);
        } else {
          _result.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _result.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _result.setMessageTime(__dateConverter.revertDate(_tmp));
        _result.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _result.setRead(null);
        } else {
          _result.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _result.setSendState(null);
        } else {
          _result.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.setSort(null);
        } else {
          _result.setSort(_cursor.getLong(_cursorIndexOfSort));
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

  // Returns up to 20 messages from one sender whose sendState is anything but 1 and whose stored
  // messageTime is at or after maxTime, oldest first.
  @Override
  public List<Message> queryUnSendMessageListAsc(final String sender, final long maxTime) {
    // sendState!=1 is not true for NULL, so rows with no sendState are left out as well as rows
    // equal to 1; the limit of 20 is fixed in the SQL and cannot be changed by the caller.
    final String _sql = "SELECT * FROM Message WHERE sendState!=1 AND sender=? AND messageTime>=? ORDER BY messageTime ASC LIMIT 0,20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sender == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sender);
    }
    _argIndex = 2;
    // maxTime is compared with the Long that converterDate stored for messageTime, so it must be
    // on that same scale; for example with stored times 100, 150 and 200 and maxTime 150, rows 150
    // and 200 are returned in that order.
    _statement.bindLong(_argIndex, maxTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        _result.add(_item);
      }
      // The list holds at most 20 elements in ascending messageTime order; rows sharing a
      // messageTime have no defined relative order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every message of a topic and account whose contentType is 1 and whose content matches
  // the LIKE pattern, in ascending sort order with no row limit.
  @Override
  public List<Message> queryHistory(final long topicId, final String account, final String keyword) {
    // Only contentType 1 rows are searched, and results run oldest sort first, the opposite of the
    // paging queries.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND contentType =1 AND username=? AND content LIKE ? ORDER BY sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      // keyword is bound as the whole LIKE pattern, so the caller supplies any % or _ wildcards:
      // "%hi%" matches content containing hi, while "hi" matches only content equal to hi,
      // ignoring ASCII case in SQLite's default LIKE; a null keyword matches nothing.
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      // A topic with many matching rows loads them all into this list at once, since the query has
      // no LIMIT.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL, binding and row mapping as queryMessageList: one descending page of rows
  // with sort below minId for the given topic and account.
  @Override
  public List<Message> queryMessageListWithCompanyId(final long topicId, final String account,
      final long minId, final int size) {
    // Example: sort values 2, 4, 6, 8 with minId 8 and size 2 yield 6 then 4; a minId of
    // Long.MAX_VALUE starts from the newest row.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? AND sort<? ORDER BY sort DESC LIMIT 0,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 4;
    // size is bound as a long into the LIMIT count, so the int is widened with no change in value.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        // Each mapped Message is a new object appended in descending sort order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with the highest sort for a topic and account, or null when there is none;
  // same SQL and mapping as getLastMessageWithCompanyId.
  @Override
  public Message getLastMessage(final long topicId, final String account) {
    // Only the first row of the descending order is read, so a tie on the top sort value returns
    // whichever tied row SQLite yields first.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? ORDER BY sort DESC LIMIT 0,1";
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
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final Message _result;
      // A failed moveToFirst means no rows matched and leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _result.setAsk(null);
        } else {
          _result.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.setCode(null);
        } else {
          _result.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _result.setTopicId(null);
        } else {
          _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _result.setContentType(null);
        } else {
          _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _result.setMessageType(null);
        } else {
          _result.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _result.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _result.setMessageTime(__dateConverter.revertDate(_tmp));
        _result.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _result.setRead(null);
        } else {
          _result.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _result.setSendState(null);
        } else {
          _result.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.setSort(null);
        } else {
          _result.setSort(_cursor.getLong(_cursorIndexOfSort));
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

  // Returns one ascending page for a topic and account: rows with sort strictly above maxId,
  // lowest sort first, at most size rows.
  @Override
  public List<Message> queryMessageListWithCompanyIdAsc(final long topicId, final String account,
      final long maxId, final int size) {
    // Example: sort values 1 to 10, maxId 6 and size 3 give 7, 8, 9; passing the largest sort of
    // that page as the next maxId gives 10.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? AND sort>? ORDER BY sort ASC LIMIT 0,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxId);
    _argIndex = 4;
    // LIMIT count with offset 0; a page shorter than size means no more rows above maxId existed
    // when the query ran.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same ascending SQL as queryMessageListWithCompanyIdAsc and maps rows identically,
  // returning rows with sort above maxId in increasing order.
  @Override
  public List<Message> queryMessageListAsc(final long topicId, final String account, final long maxId,
      final int size) {
    // The strict sort>? means the row whose sort equals maxId is not repeated in the next page.
    final String _sql = "SELECT * FROM Message WHERE topicId=? AND username =? AND sort>? ORDER BY sort ASC LIMIT 0,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, maxId);
    _argIndex = 4;
    // Placeholders are bound in text order: topicId, username, maxId, then the LIMIT count.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfAsk = CursorUtil.getColumnIndexOrThrow(_cursor, "ask");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "sendState");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        if (_cursor.isNull(_cursorIndexOfAsk)) {
          _item.setAsk(null);
        } else {
          _item.setAsk(_cursor.getInt(_cursorIndexOfAsk));
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.setCode(null);
        } else {
          _item.setCode(_cursor.getInt(_cursorIndexOfCode));
        }
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _item.setTopicId(null);
        } else {
          _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        }
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.setContentType(null);
        } else {
          _item.setContentType(_cursor.getInt(_cursorIndexOfContentType));
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.setMessageType(null);
        } else {
          _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        }
        _item.setSender(_cursor.getString(_cursorIndexOfSender));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfMessageTime);
        }
        _item.setMessageTime(__dateConverter.revertDate(_tmp));
        _item.setReceiver(_cursor.getString(_cursorIndexOfReceiver));
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _item.setRead(null);
        } else {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        if (_cursor.isNull(_cursorIndexOfSendState)) {
          _item.setSendState(null);
        } else {
          _item.setSendState(_cursor.getInt(_cursorIndexOfSendState));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.setSort(null);
        } else {
          _item.setSort(_cursor.getLong(_cursorIndexOfSort));
        }
        // The list keeps ascending sort order, so its last element carries the value to pass as
        // maxId for the following page.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the highest sort over the whole table regardless of topic or account, or null when the
  // table is empty or every sort is NULL.
  @Override
  public Long getMaxId() {
    // No placeholders, so the pooled query is acquired with zero arguments and nothing is bound.
    final String _sql = "SELECT MAX(sort) FROM Message";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // MAX always yields one row; the isNull check turns the empty-table NULL into a null return,
      // while the else branch only covers a cursor that yields no row.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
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

  // Counts unread messages across all topics of one account, treating read values of 0 and NULL as
  // unread.
  @Override
  public int queryUnReadMessageAll(final String account) {
    // COUNT(msgId) skips rows whose msgId is NULL, so such rows are never counted; read values
    // other than 0 or NULL, such as 1 after an update, are treated as read.
    final String _sql = "SELECT COUNT(msgId) FROM Message WHERE username =? AND (read= 0 OR read is null)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always returns exactly one row, so getInt reads the count directly; the 0 fallback
      // only applies if the cursor were empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts unread messages for one topic and account; for example rows with read NULL, 0 and 1
  // give 2, and after the two-argument updateUnReadMessage the count becomes 0.
  @Override
  public int queryUnReadMessage(final long topicId, final String account) {
    // Same unread rule as queryUnReadMessageAll with an added topicId filter; a null account binds
    // NULL and always counts 0.
    final String _sql = "SELECT COUNT(msgId) FROM Message WHERE topicId=? AND username =? AND (read= 0 OR read is null)";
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
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      // The count is returned as an int read from the single aggregate row.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no type converter class is reported for this DAO; the DateConverter
  // it uses is created directly in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
