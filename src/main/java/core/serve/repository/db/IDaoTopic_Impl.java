/*
 * Implements IDaoTopic against a RoomDatabase. Two insertion adapters turn Topic and TopicUser
 * objects into INSERT OR REPLACE rows, two shared statements run the member delete and the
 * manager-name update, and the read methods build pooled queries on each call and copy cursor rows
 * into Topic or MessageTopic objects. Each single write opens its own transaction. insertWithUser
 * opens an outer transaction and runs the interface's own body inside it, so the nested insert,
 * delete and insert commit or roll back as one unit. Every read closes its cursor and releases its
 * query in a finally block.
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
import core.serve.vo.MessageTopic;
import core.serve.vo.Topic;
import core.serve.vo.TopicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoTopic_Impl implements IDaoTopic {
  private final RoomDatabase __db;

  // Each adapter is built once and reused; its bind method writes the object's fields by position
  // into the matching INSERT.
  private final EntityInsertionAdapter<Topic> __insertionAdapterOfTopic;
  private final EntityInsertionAdapter<TopicUser> __insertionAdapterOfTopicUser;
  // Reusable compiled statements: acquire hands one out, and release must return it before the
  // next caller can use it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUsers;
  private final SharedSQLiteStatement __preparedStmtOfUpdateManagerName;

  // Used only by getMessageTopics, to turn the stored time value into the MessageTopic time field.
  private final DateConverter __dateConverter = new DateConverter();

  // Builds every adapter and shared statement once, so repeated calls reuse them instead of
  // rebuilding the SQL.
  public IDaoTopic_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Turns one Topic into one INSERT OR REPLACE row; bind fills all 23 placeholders from the
    // object's getters.
    this.__insertionAdapterOfTopic = new EntityInsertionAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        // The 23 column names are listed in the same order as the positions bound below. Adding or
        // moving a column means changing both lists together, or values land in the wrong columns.
        // A row that clashes on a key or unique constraint is deleted and replaced rather than
        // raising an error.
        return "INSERT OR REPLACE INTO `Topic` (`onNotify`,`managerName`,`topicId`,`menu`,`manager`,`name`,`thumbnail`,`fixTop`,`forceTop`,`reserved`,`announcement`,`type`,`lastTime`,`lastSyncTime`,`username`,`orgId`,`companyId`,`sort`,`thumbnailUser`,`lastMessage`,`lastMessageTime`,`unReadCount`,`groupType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        // onNotify, topicId, fixTop, forceTop and reserved are bound with no null branch, unlike
        // the nullable fields below.
        stmt.bindLong(1, value.getOnNotify());
        if (value.getManagerName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getManagerName());
        }
        stmt.bindLong(3, value.getTopicId());
        if (value.getMenu() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMenu());
        }
        if (value.getManager() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getManager());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnail());
        }
        // fixTop and forceTop are stored as plain numbers, and getMessageTopics sorts on them
        // highest first, so a larger value ranks higher.
        stmt.bindLong(8, value.getFixTop());
        stmt.bindLong(9, value.getForceTop());
        // reserved is stored as given; getReserved later selects only rows where it equals 1.
        stmt.bindLong(10, value.getReserved());
        if (value.getAnnouncement() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAnnouncement());
        }
        // type is nullable: null becomes SQL NULL, and otherwise its number is stored at position
        // 12.
        if (value.getType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getType());
        }
        // lastTime, lastSyncTime, companyId, lastMessageTime, unReadCount and groupType follow the
        // same rule, so a missing value is kept as NULL rather than 0.
        if (value.getLastTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLastTime());
        }
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLastSyncTime());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUsername());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getOrgId());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCompanyId());
        }
        if (value.getSort() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSort());
        }
        if (value.getThumbnailUser() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getThumbnailUser());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLastMessage());
        }
        if (value.getLastMessageTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getLastMessageTime());
        }
        if (value.getUnReadCount() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getUnReadCount());
        }
        if (value.getGroupType() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getGroupType());
        }
      }
    };
    // Uses the same pattern for TopicUser rows; insertUsers uses it, and so does insertWithUser
    // through that method.
    this.__insertionAdapterOfTopicUser = new EntityInsertionAdapter<TopicUser>(__db) {
      @Override
      public String createQuery() {
        // Nine columns match positions 1 to 9 in bind; a clash on a key or unique constraint
        // replaces the old member row.
        return "INSERT OR REPLACE INTO `TopicUser` (`topicId`,`member`,`nickname`,`thumbnail`,`removed`,`username`,`letters`,`creator`,`id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicUser value) {
        // topicId, removed and creator are bound with no null branch, while the text columns and
        // id bind NULL when absent.
        stmt.bindLong(1, value.getTopicId());
        if (value.getMember() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMember());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickname());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnail());
        }
        stmt.bindLong(5, value.getRemoved());
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        if (value.getLetters() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLetters());
        }
        stmt.bindLong(8, value.getCreator());
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every member row of one topic, whatever username those rows carry.
        final String _query = "DELETE FROM TopicUser WHERE topicId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateManagerName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on manager, not on a topic or account, so every topic that this person manages
        // gets the new name.
        final String _query = "UPDATE Topic SET managerName=? WHERE manager=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Topic topic) {
    // Checks that the caller is not in a suspending transaction before this blocking write.
    __db.assertNotSuspendingTransaction();
    // A failure during the insert skips setTransactionSuccessful, so endTransaction rolls back and
    // no partial row remains.
    __db.beginTransaction();
    try {
      // Binds the topic through the adapter's bind method and runs the compiled INSERT once.
      __insertionAdapterOfTopic.insert(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUsers(final TopicUser... users) {
    // Checks that no suspending transaction is active before the batch write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes each user in the array in turn with the one compiled statement, all inside a single
      // transaction; an empty array writes nothing.
      __insertionAdapterOfTopicUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertWithUser(final Topic topic, final TopicUser... users) {
    // The calls below nest inside this outer transaction. Their own begin and end pairs commit
    // only when this one ends successfully, so a failure in insertUsers also undoes the topic
    // insert and the member delete.
    __db.beginTransaction();
    try {
      // Runs the interface's own insertWithUser body with this object as the receiver, so the
      // calls inside reach the implementations in this class. If no users are passed, the topic's
      // old members are deleted and none are added.
      IDaoTopic.DefaultImpls.insertWithUser(IDaoTopic_Impl.this, topic, users);
      __db.setTransactionSuccessful();
    } finally {
      // Commits all three steps only if setTransactionSuccessful was reached; otherwise everything
      // is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUsers(final long topicId) {
    __db.assertNotSuspendingTransaction();
    // topicId is a primitive long, so it is bound with no null branch.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsers.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, topicId);
    // The delete runs in its own transaction, which nests inside the one opened by insertWithUser
    // when called from there.
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded; a topic with no members simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUsers.release(_stmt);
    }
  }

  @Override
  public int updateManagerName(final String username, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateManagerName.acquire();
    int _argIndex = 1;
    // A null name clears managerName on every matching topic.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    // A null username gives manager=NULL, which never holds, so no rows change.
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    __db.beginTransaction();
    try {
      // Counts all topics whose manager matches, so a person managing two topics gives 2.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared holder after the transaction ends, even when the
      // update throws.
      __preparedStmtOfUpdateManagerName.release(_stmt);
    }
  }

  @Override
  public List<MessageTopic> getMessageTopics(final String account) {
    // In SQLite, NULL sorts below every value, so with DESC a topic with no lastMessageTime falls
    // after those that have one. lastTime decides only among rows that are equal on the first
    // three keys. Example: A with forceTop 0 and fixTop 1, and B with forceTop 1 and fixTop 0,
    // list B first, because forceTop is compared before fixTop.
    final String _sql = "SELECT topicId AS id, type, thumbnail AS icon, name AS title, lastMessage AS news, lastMessageTime AS time FROM Topic WHERE username=? ORDER BY forceTop DESC, fixTop DESC, lastMessageTime DESC, lastTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null account turns the filter into username=NULL, which never holds, so the list comes
    // back empty.
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first, and no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike the throwing lookup used elsewhere, a missing column yields -1 here, and each field
      // below is set only when its index was found.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndex(_cursor, "icon");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      // The query selects no username, routeName or read column, so these indexes are -1 and those
      // fields keep the values MessageTopic starts with.
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndex(_cursor, "username");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      final int _cursorIndexOfNews = CursorUtil.getColumnIndex(_cursor, "news");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor, "routeName");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndex(_cursor, "read");
      // Capacity comes from the row count; an account with no topics gives an empty list.
      final List<MessageTopic> _result = new ArrayList<MessageTopic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageTopic _item;
        _item = new MessageTopic();
        // id comes from topicId through its alias; the other aliases map thumbnail to icon, name
        // to title, lastMessage to news and lastMessageTime to time.
        if (_cursorIndexOfId != -1) {
          _item.setId(_cursor.getLong(_cursorIndexOfId));
        }
        if (_cursorIndexOfType != -1) {
          // type is checked for NULL so that an unset type stays null rather than being read as a
          // number.
          if (_cursor.isNull(_cursorIndexOfType)) {
            _item.setType(null);
          } else {
            _item.setType(_cursor.getInt(_cursorIndexOfType));
          }
        }
        if (_cursorIndexOfIcon != -1) {
          _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        }
        if (_cursorIndexOfTitle != -1) {
          _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        }
        if (_cursorIndexOfUsername != -1) {
          _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        }
        if (_cursorIndexOfTime != -1) {
          final Long _tmpTime;
          // A NULL time is passed to revertDate as null; otherwise the stored long is handed over
          // for conversion.
          if (_cursor.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          }
          _item.setTime(__dateConverter.revertDate(_tmpTime));
        }
        if (_cursorIndexOfNews != -1) {
          _item.setNews(_cursor.getString(_cursorIndexOfNews));
        }
        if (_cursorIndexOfRouteName != -1) {
          _item.setRouteName(_cursor.getString(_cursorIndexOfRouteName));
        }
        if (_cursorIndexOfRead != -1) {
          _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        }
        // Rows are appended in ORDER BY sequence, so the list keeps the forced, pinned,
        // latest-first order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Topic> getReserved(final String account) {
    // Only rows with reserved exactly 1 qualify. A null account matches nothing, and the result is
    // an empty list rather than null when no rows are found.
    final String _sql = "SELECT * FROM Topic WHERE username=? AND reserved=1";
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
      // Each lookup throws if the table lacks that column, so a schema missing one fails before
      // any row is mapped.
      final int _cursorIndexOfOnNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "onNotify");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFixTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fixTop");
      final int _cursorIndexOfForceTop = CursorUtil.getColumnIndexOrThrow(_cursor, "forceTop");
      final int _cursorIndexOfReserved = CursorUtil.getColumnIndexOrThrow(_cursor, "reserved");
      final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfThumbnailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUser");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageTime");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      // The list is sized from the row count and filled in cursor order; no order is set, because
      // the query has no ORDER BY.
      final List<Topic> _result = new ArrayList<Topic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Topic _item;
        _item = new Topic();
        // Number fields with no isNull check are read directly, while text fields take whatever
        // getString returns.
        _item.setOnNotify(_cursor.getInt(_cursorIndexOfOnNotify));
        _item.setManagerName(_cursor.getString(_cursorIndexOfManagerName));
        _item.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        _item.setMenu(_cursor.getString(_cursorIndexOfMenu));
        _item.setManager(_cursor.getString(_cursorIndexOfManager));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        _item.setFixTop(_cursor.getInt(_cursorIndexOfFixTop));
        _item.setForceTop(_cursor.getInt(_cursorIndexOfForceTop));
        _item.setReserved(_cursor.getInt(_cursorIndexOfReserved));
        _item.setAnnouncement(_cursor.getString(_cursorIndexOfAnnouncement));
        // type, lastTime, lastSyncTime, companyId, lastMessageTime, unReadCount and groupType are
        // nullable, so a NULL column becomes null instead of 0.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.setType(null);
        } else {
          _item.setType(_cursor.getInt(_cursorIndexOfType));
        }
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _item.setLastTime(null);
        } else {
          _item.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
        }
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _item.setLastSyncTime(null);
        } else {
          _item.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        }
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setOrgId(_cursor.getString(_cursorIndexOfOrgId));
        // companyId is read as a long, matching the bindLong used when the topic is stored.
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _item.setSort(_cursor.getString(_cursorIndexOfSort));
        _item.setThumbnailUser(_cursor.getString(_cursorIndexOfThumbnailUser));
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _item.setLastMessageTime(null);
        } else {
          _item.setLastMessageTime(_cursor.getLong(_cursorIndexOfLastMessageTime));
        }
        if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
          _item.setUnReadCount(null);
        } else {
          _item.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        }
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _item.setGroupType(null);
        } else {
          _item.setGroupType(_cursor.getInt(_cursorIndexOfGroupType));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping finished or threw, closing the cursor and returning the query to the
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Topic queryById(final long topicId) {
    // Filters on topicId alone, with no account check; if several rows match, only the first one
    // returned is used.
    final String _sql = "SELECT * FROM Topic WHERE topicId=?";
    // Pooled query for one argument; it must be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    __db.assertNotSuspendingTransaction();
    // Not copied into memory first, and run without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOnNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "onNotify");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFixTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fixTop");
      final int _cursorIndexOfForceTop = CursorUtil.getColumnIndexOrThrow(_cursor, "forceTop");
      final int _cursorIndexOfReserved = CursorUtil.getColumnIndexOrThrow(_cursor, "reserved");
      final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfThumbnailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUser");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageTime");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final Topic _result;
      // No matching row gives null rather than an empty Topic.
      if(_cursor.moveToFirst()) {
        _result = new Topic();
        _result.setOnNotify(_cursor.getInt(_cursorIndexOfOnNotify));
        _result.setManagerName(_cursor.getString(_cursorIndexOfManagerName));
        _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        _result.setMenu(_cursor.getString(_cursorIndexOfMenu));
        _result.setManager(_cursor.getString(_cursorIndexOfManager));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        _result.setFixTop(_cursor.getInt(_cursorIndexOfFixTop));
        _result.setForceTop(_cursor.getInt(_cursorIndexOfForceTop));
        _result.setReserved(_cursor.getInt(_cursorIndexOfReserved));
        _result.setAnnouncement(_cursor.getString(_cursorIndexOfAnnouncement));
        // Nullable numbers are read through isNull, as in getReserved, so a NULL column stays
        // null.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getInt(_cursorIndexOfType));
        }
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _result.setLastTime(null);
        } else {
          _result.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
        }
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _result.setLastSyncTime(null);
        } else {
          _result.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        }
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setOrgId(_cursor.getString(_cursorIndexOfOrgId));
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _result.setSort(_cursor.getString(_cursorIndexOfSort));
        _result.setThumbnailUser(_cursor.getString(_cursorIndexOfThumbnailUser));
        _result.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _result.setLastMessageTime(null);
        } else {
          _result.setLastMessageTime(_cursor.getLong(_cursorIndexOfLastMessageTime));
        }
        if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
          _result.setUnReadCount(null);
        } else {
          _result.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        }
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _result.setGroupType(null);
        } else {
          _result.setGroupType(_cursor.getInt(_cursorIndexOfGroupType));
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

  @Override
  public Topic getTopicById(final long topicId, final String account) {
    // Adds the account filter to the topicId lookup; a null account matches no row, and the result
    // is null.
    final String _sql = "SELECT * FROM Topic WHERE topicId=? AND username=?";
    // Pooled query for two arguments, matching the two placeholders: topicId first, then account.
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
      final int _cursorIndexOfOnNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "onNotify");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "menu");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFixTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fixTop");
      final int _cursorIndexOfForceTop = CursorUtil.getColumnIndexOrThrow(_cursor, "forceTop");
      final int _cursorIndexOfReserved = CursorUtil.getColumnIndexOrThrow(_cursor, "reserved");
      final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfThumbnailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUser");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageTime");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
      final Topic _result;
      // Only the first row is mapped; further matches are ignored, and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new Topic();
        _result.setOnNotify(_cursor.getInt(_cursorIndexOfOnNotify));
        _result.setManagerName(_cursor.getString(_cursorIndexOfManagerName));
        _result.setTopicId(_cursor.getLong(_cursorIndexOfTopicId));
        _result.setMenu(_cursor.getString(_cursorIndexOfMenu));
        _result.setManager(_cursor.getString(_cursorIndexOfManager));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        _result.setFixTop(_cursor.getInt(_cursorIndexOfFixTop));
        _result.setForceTop(_cursor.getInt(_cursorIndexOfForceTop));
        _result.setReserved(_cursor.getInt(_cursorIndexOfReserved));
        _result.setAnnouncement(_cursor.getString(_cursorIndexOfAnnouncement));
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getInt(_cursorIndexOfType));
        }
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _result.setLastTime(null);
        } else {
          _result.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
        }
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _result.setLastSyncTime(null);
        } else {
          _result.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        }
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setOrgId(_cursor.getString(_cursorIndexOfOrgId));
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        _result.setSort(_cursor.getString(_cursorIndexOfSort));
        _result.setThumbnailUser(_cursor.getString(_cursorIndexOfThumbnailUser));
        _result.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        if (_cursor.isNull(_cursorIndexOfLastMessageTime)) {
          _result.setLastMessageTime(null);
        } else {
          _result.setLastMessageTime(_cursor.getLong(_cursorIndexOfLastMessageTime));
        }
        if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
          _result.setUnReadCount(null);
        } else {
          _result.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        }
        if (_cursor.isNull(_cursorIndexOfGroupType)) {
          _result.setGroupType(null);
        } else {
          _result.setGroupType(_cursor.getInt(_cursorIndexOfGroupType));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Frees the cursor and the pooled query on both return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long queryLastSyncTimeById(final long topicId) {
    // Reads a single column, so the value is taken from column index 0 rather than looked up by
    // name.
    final String _sql = "SELECT lastSyncTime FROM Topic WHERE topicId=?";
    // Pooled query for the single topicId argument, returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // Null is returned both when no topic has this id and when its lastSyncTime is NULL, so
      // callers cannot tell the two cases apart from the result.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          // If several rows match, only the first row's value is returned.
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

  // Reports an empty list of converter classes for this implementation.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
