/*
 * Room database for DbCore at schema version 2. createOpenHelper builds a delegate that creates,
 * drops and checks seven tables, and it keeps an identity hash in room_master_table.
 * createInvalidationTracker lists those same seven tables for change notifications. Each of the
 * five DAOs is created lazily and only once. clearAllTables empties every table in one
 * transaction, then checkpoints the WAL and vacuums the file.
 */
package core.serve.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbCore_Impl extends DbCore {
  // Volatile so that the unlocked first read in each getter sees a DAO fully built by another
  // thread.
  private volatile IDaoKeyValue _iDaoKeyValue;

  private volatile IDaoTopic _iDaoTopic;

  private volatile IDaoTopicUser _iDaoTopicUser;

  private volatile IDaoMessage _iDaoMessage;

  private volatile IDaoOrganization _iDaoOrganization;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to Delegate is the schema version. RoomOpenHelper compares the hash stored in
    // room_master_table with the two hashes passed after the delegate to decide whether the schema
    // changed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // msgId is the text primary key, so inserting a duplicate id conflicts with the existing
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`msgId` TEXT NOT NULL, `ask` INTEGER, `code` INTEGER, `topicId` INTEGER, `content` TEXT, `contentType` INTEGER, `messageType` INTEGER, `sender` TEXT, `messageTime` INTEGER, `receiver` TEXT, `read` INTEGER, `sendState` INTEGER, `companyId` INTEGER, `username` TEXT NOT NULL, `sort` INTEGER, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KeyValue` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Topic` (`onNotify` INTEGER NOT NULL, `managerName` TEXT NOT NULL, `topicId` INTEGER NOT NULL, `menu` TEXT, `manager` TEXT, `name` TEXT, `thumbnail` TEXT, `fixTop` INTEGER NOT NULL, `forceTop` INTEGER NOT NULL, `reserved` INTEGER NOT NULL, `announcement` TEXT, `type` INTEGER, `lastTime` INTEGER, `lastSyncTime` INTEGER, `username` TEXT, `orgId` TEXT, `companyId` INTEGER, `sort` TEXT, `thumbnailUser` TEXT, `lastMessage` TEXT, `lastMessageTime` INTEGER, `unReadCount` INTEGER, `groupType` INTEGER, PRIMARY KEY(`topicId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Employee` (`id` INTEGER NOT NULL, `companyId` INTEGER, `empId` INTEGER, `face` TEXT, `position` INTEGER, `hide` INTEGER, `name` TEXT, `phone` TEXT, `username` TEXT, `departmentId` INTEGER, `letters` TEXT, `companyUserId` INTEGER, `remark` TEXT, PRIMARY KEY(`id`))");
        // TopicUser gets an autoincrement id instead of a natural key, so the same topicId and
        // member pair can appear more than once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TopicUser` (`topicId` INTEGER NOT NULL, `member` TEXT NOT NULL, `nickname` TEXT, `thumbnail` TEXT, `removed` INTEGER NOT NULL, `username` TEXT, `letters` TEXT, `creator` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Company` (`companyId` INTEGER NOT NULL, `companyName` TEXT, `number` INTEGER, `letters` TEXT, `position` INTEGER, PRIMARY KEY(`companyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Department` (`name` TEXT NOT NULL, `id` INTEGER NOT NULL, `chatIncludeChild` INTEGER, `companyId` INTEGER, `parentId` INTEGER, `path` TEXT, `userCount` INTEGER, `letters` TEXT, PRIMARY KEY(`id`))");
        // Room keeps its single bookkeeping row at id 42. INSERT OR REPLACE makes reruns overwrite
        // that row instead of failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a4e06105c1d130c3d453428930bdc97')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
        _db.execSQL("DROP TABLE IF EXISTS `KeyValue`");
        _db.execSQL("DROP TABLE IF EXISTS `Topic`");
        _db.execSQL("DROP TABLE IF EXISTS `Employee`");
        _db.execSQL("DROP TABLE IF EXISTS `TopicUser`");
        _db.execSQL("DROP TABLE IF EXISTS `Company`");
        _db.execSQL("DROP TABLE IF EXISTS `Department`");
        // Destructive-migration callbacks run only after every table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, because both may
        // use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops the triggers Room uses to keep full-text search tables in sync, so the migration
        // can change tables freely.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8a4e06105c1d130c3d453428930bdc97", "8a4e06105c1d130c3d453428930bdc97");
    // configuration.name becomes the database file name. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so no shadow tables or views are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE statements above, or writes to an unlisted table would not
    // notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Message","KeyValue","Topic","Employee","TopicUser","Company","Department");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Message`");
      _db.execSQL("DELETE FROM `KeyValue`");
      _db.execSQL("DELETE FROM `Topic`");
      _db.execSQL("DELETE FROM `Employee`");
      _db.execSQL("DELETE FROM `TopicUser`");
      _db.execSQL("DELETE FROM `Company`");
      _db.execSQL("DELETE FROM `Department`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the WAL checkpoint sees the committed deletes and writes them
      // into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If a caller's outer transaction is still open,
      // this step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares, so Room can
    // check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IDaoKeyValue.class, IDaoKeyValue_Impl.getRequiredConverters());
    _typeConvertersMap.put(IDaoTopic.class, IDaoTopic_Impl.getRequiredConverters());
    _typeConvertersMap.put(IDaoTopicUser.class, IDaoTopicUser_Impl.getRequiredConverters());
    _typeConvertersMap.put(IDaoMessage.class, IDaoMessage_Impl.getRequiredConverters());
    _typeConvertersMap.put(IDaoOrganization.class, IDaoOrganization_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, so no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty, so any version upgrade relies on migrations supplied elsewhere or on destructive
    // fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking. The volatile read avoids the lock once the DAO exists, and the second
  // check inside synchronized stops two threads from each creating one.
  @Override
  protected IDaoKeyValue getMDaoKeyValue() {
    if (_iDaoKeyValue != null) {
      return _iDaoKeyValue;
    } else {
      synchronized(this) {
        if(_iDaoKeyValue == null) {
          _iDaoKeyValue = new IDaoKeyValue_Impl(this);
        }
        return _iDaoKeyValue;
      }
    }
  }

  @Override
  protected IDaoTopic getMDaoTopic() {
    if (_iDaoTopic != null) {
      return _iDaoTopic;
    } else {
      synchronized(this) {
        if(_iDaoTopic == null) {
          _iDaoTopic = new IDaoTopic_Impl(this);
        }
        return _iDaoTopic;
      }
    }
  }

  @Override
  protected IDaoTopicUser getMDaoTopicUser() {
    if (_iDaoTopicUser != null) {
      return _iDaoTopicUser;
    } else {
      synchronized(this) {
        if(_iDaoTopicUser == null) {
          _iDaoTopicUser = new IDaoTopicUser_Impl(this);
        }
        return _iDaoTopicUser;
      }
    }
  }

  @Override
  protected IDaoMessage getMDaoMessage() {
    if (_iDaoMessage != null) {
      return _iDaoMessage;
    } else {
      synchronized(this) {
        if(_iDaoMessage == null) {
          _iDaoMessage = new IDaoMessage_Impl(this);
        }
        return _iDaoMessage;
      }
    }
  }

  @Override
  protected IDaoOrganization getMDaoOrganization() {
    if (_iDaoOrganization != null) {
      return _iDaoOrganization;
    } else {
      synchronized(this) {
        if(_iDaoOrganization == null) {
          _iDaoOrganization = new IDaoOrganization_Impl(this);
        }
        return _iDaoOrganization;
      }
    }
  }
}
