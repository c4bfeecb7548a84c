/*
 * Implements the organization DAO against a RoomDatabase. The constructor prepares one insertion
 * adapter per entity and one shared DELETE statement per table, and every call reuses these
 * compiled statements for the life of the object. Write methods wrap their statement in a database
 * transaction that commits only when no exception is thrown. Read methods bind arguments into a
 * pooled RoomSQLiteQuery, walk a Cursor, and copy each row into a new Company, Department,
 * Employee or EmployeeInfo. Every method releases its cursor, pooled query or shared statement in
 * a finally block, so a failed call still returns them.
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

import core.serve.vo.Company;
import core.serve.vo.Department;
import core.serve.vo.Employee;
import core.serve.vo.EmployeeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IDaoOrganization_Impl implements IDaoOrganization {
  // This is the one database shared by all the adapters, statements and queries below;
  // transactions begin and end on it.
  private final RoomDatabase __db;

  // The insert adapters turn an entity or a list into executions of INSERT OR REPLACE on a
  // statement compiled once and reused.
  private final EntityInsertionAdapter<Company> __insertionAdapterOfCompany;
  private final EntityInsertionAdapter<Department> __insertionAdapterOfDepartment;
  private final EntityInsertionAdapter<Employee> __insertionAdapterOfEmployee;
  // Each shared statement hands out one compiled DELETE at a time through acquire and release.
  // Every method must release it in finally so that the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCompany;
  private final SharedSQLiteStatement __preparedStmtOfDeleteDepartment;
  private final SharedSQLiteStatement __preparedStmtOfDeleteEmployee;

  // The constructor only creates the adapter and statement objects; SQL runs when the DAO methods
  // call them.
  public IDaoOrganization_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompany = new EntityInsertionAdapter<Company>(__db) {
      @Override
      public String createQuery() {
        // Under REPLACE, a row whose unique or primary key collides with an existing row replaces
        // it instead of aborting. Reinserting the same companies therefore overwrites the earlier
        // copies rather than throwing a constraint error.
        return "INSERT OR REPLACE INTO `Company` (`companyId`,`companyName`,`number`,`letters`,`position`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Company value) {
        // companyId is bound with bindLong and no null check, because its getter yields a non-null
        // number. The other fields are nullable and are bound as NULL when absent. Indexes 1 to 5
        // follow the column list of the INSERT above.
        stmt.bindLong(1, value.getCompanyId());
        if (value.getCompanyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getNumber());
        }
        if (value.getLetters() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLetters());
        }
        if (value.getPosition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPosition());
        }
      }
    };
    this.__insertionAdapterOfDepartment = new EntityInsertionAdapter<Department>(__db) {
      @Override
      public String createQuery() {
        // The column order here is name, id, then the rest. bind must use the same order, so index
        // 1 is name and index 2 is id.
        return "INSERT OR REPLACE INTO `Department` (`name`,`id`,`chatIncludeChild`,`companyId`,`parentId`,`path`,`userCount`,`letters`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Department value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // id is the only Department field bound without a null check.
        stmt.bindLong(2, value.getId());
        if (value.getChatIncludeChild() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getChatIncludeChild());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCompanyId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getParentId());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        if (value.getUserCount() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getUserCount());
        }
        if (value.getLetters() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLetters());
        }
      }
    };
    this.__insertionAdapterOfEmployee = new EntityInsertionAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        // There are thirteen placeholders, one per listed column. bind fills them by position, so
        // adding a column means changing both this list and every index after it.
        return "INSERT OR REPLACE INTO `Employee` (`id`,`companyId`,`empId`,`face`,`position`,`hide`,`name`,`phone`,`username`,`departmentId`,`letters`,`companyUserId`,`remark`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        // id is bound without a null check; every other Employee field may be NULL.
        stmt.bindLong(1, value.getId());
        if (value.getCompanyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCompanyId());
        }
        if (value.getEmpId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getEmpId());
        }
        if (value.getFace() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFace());
        }
        if (value.getPosition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPosition());
        }
        if (value.getHide() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getHide());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhone());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUsername());
        }
        if (value.getDepartmentId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDepartmentId());
        }
        if (value.getLetters() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLetters());
        }
        if (value.getCompanyUserId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCompanyUserId());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRemark());
        }
      }
    };
    // Each whole-table DELETE is kept as its own shared statement and reused across calls.
    this.__preparedStmtOfDeleteCompany = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Company";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDepartment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Department";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEmployee = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Employee";
        return _query;
      }
    };
  }

  // All three lists are written inside one transaction. If any insert throws,
  // setTransactionSuccessful is skipped and endTransaction rolls back, so none of the companies,
  // departments or employees are kept.
  @Override
  public void insert(final List<Company> companies, final List<Department> departments,
      final List<Employee> employees) {
    // Room checks that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // beginTransaction nests when a transaction is already open on this thread. Calling insert
    // inside an outer transaction therefore commits only when the outer one does.
    __db.beginTransaction();
    try {
      // Each adapter runs its INSERT OR REPLACE once per element; an empty list inserts nothing
      // into that table.
      __insertionAdapterOfCompany.insert(companies);
      __insertionAdapterOfDepartment.insert(departments);
      __insertionAdapterOfEmployee.insert(employees);
      // This line is reached only after all three inserts have finished, and it marks the
      // transaction for commit.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits if the transaction was marked successful and rolls back otherwise.
      // It runs even when an insert throws.
      __db.endTransaction();
    }
  }

  // Clears the Company table in its own transaction and leaves departments and employees
  // untouched. Clearing the whole store takes all three delete methods.
  @Override
  public void deleteCompany() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction, so it is
    // returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCompany.acquire();
    // The DELETE runs inside a transaction so that setTransactionSuccessful and endTransaction
    // commit it, and a throw from executeUpdateDelete rolls it back.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Without this release, the shared statement would stay marked in use, and later calls would
      // compile a fresh statement each time.
      __preparedStmtOfDeleteCompany.release(_stmt);
    }
  }

  // Uses the same transaction and acquire/release pattern as deleteCompany, on the Department
  // table.
  @Override
  public void deleteDepartment() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDepartment.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDepartment.release(_stmt);
    }
  }

  // Uses the same pattern again, for the Employee table.
  @Override
  public void deleteEmployee() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEmployee.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEmployee.release(_stmt);
    }
  }

  // Returns every company sorted by position in ascending order. SQLite sorts NULL positions
  // first, and rows with equal positions come in no guaranteed order.
  @Override
  public List<Company> queryCompanyList() {
    final String _sql = "SELECT * FROM Company ORDER BY position";
    // Borrows a pooled query object sized for zero arguments; the release in finally returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as it is rather than a copy, and the null is the absent
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here
      // rather than producing wrong data for each row.
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      // The list is presized to the row count so that it does not grow while rows are copied.
      final List<Company> _result = new ArrayList<Company>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Company _item;
        _item = new Company();
        // companyId is read with getLong and no null check, matching how the adapter binds it.
        _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        _item.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        // Nullable integers are checked with isNull first, because getInt on a NULL column reads
        // as 0. For example, a company stored with no number keeps number null instead of 0.
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _item.setNumber(null);
        } else {
          _item.setNumber(_cursor.getInt(_cursorIndexOfNumber));
        }
        // getString already returns null for NULL, so string columns need no check.
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        _result.add(_item);
      }
      // An empty table yields an empty list, never null.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      // release returns the query object to the shared pool of RoomSQLiteQuery, so _statement must
      // not be used after this line.
      _statement.release();
    }
  }

  // Looks up one company by companyId. Only the first row is read, and null is returned when no
  // row matches.
  @Override
  public Company queryCompany(final long companyId) {
    final String _sql = "SELECT * FROM Company WHERE companyId=?";
    // This pooled query is sized for one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final Company _result;
      // If several rows shared a companyId, only the first one SQLite returns would be mapped.
      if(_cursor.moveToFirst()) {
        _result = new Company();
        _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        _result.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _result.setNumber(null);
        } else {
          _result.setNumber(_cursor.getInt(_cursorIndexOfNumber));
        }
        _result.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _result.setPosition(null);
        } else {
          _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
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

  // Lists the departments of one company that sit directly under parentId. There is no ORDER BY,
  // so the order follows the SQLite scan and should not be relied on.
  @Override
  public List<Department> queryDepartmentList(final long companyId, final long parentId) {
    // Both arguments are compared with =, so a row whose companyId or parentId is NULL never
    // matches. For example, companyId 5 with parentId 0 returns only rows stored with exactly 5
    // and 0.
    final String _sql = "SELECT * FROM Department WHERE companyId=? AND parentId=?";
    // This pooled query is sized for two arguments, and both must be bound before DBUtil.query
    // runs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    // Placeholders are numbered in the order they appear in the SQL: 1 is companyId and 2 is
    // parentId.
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatIncludeChild = CursorUtil.getColumnIndexOrThrow(_cursor, "chatIncludeChild");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "userCount");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final List<Department> _result = new ArrayList<Department>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once and does
      // not run at all on an empty result.
      while(_cursor.moveToNext()) {
        final Department _item;
        _item = new Department();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        // id is the one Department column read without an isNull check.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // chatIncludeChild, companyId, parentId and userCount are boxed and stay null when the
        // column is NULL. name, path and letters come straight from getString.
        if (_cursor.isNull(_cursorIndexOfChatIncludeChild)) {
          _item.setChatIncludeChild(null);
        } else {
          _item.setChatIncludeChild(_cursor.getInt(_cursorIndexOfChatIncludeChild));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.setParentId(null);
        } else {
          _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
        }
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        if (_cursor.isNull(_cursorIndexOfUserCount)) {
          _item.setUserCount(null);
        } else {
          _item.setUserCount(_cursor.getInt(_cursorIndexOfUserCount));
        }
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the employees of one department in one company, ordered by position like the company
  // list; NULL positions come first.
  @Override
  public List<Employee> queryEmployeeList(final long companyId, final long departmentId) {
    final String _sql = "SELECT * FROM Employee WHERE companyId=? AND departmentId=? ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, departmentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "empId");
      final int _cursorIndexOfFace = CursorUtil.getColumnIndexOrThrow(_cursor, "face");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentId");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfCompanyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUserId");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      // These column lookups and the row loop are repeated in queryEmployeeLike and in the
      // EmployeeInfo mapping. Changing an Employee column means updating all three copies and the
      // insert adapter.
      final List<Employee> _result = new ArrayList<Employee>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Employee _item;
        _item = new Employee();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // Six numeric fields (companyId, empId, position, hide, departmentId and companyUserId)
        // are guarded with isNull. id is read directly with getLong, so a NULL id would come back
        // as 0.
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        if (_cursor.isNull(_cursorIndexOfEmpId)) {
          _item.setEmpId(null);
        } else {
          _item.setEmpId(_cursor.getLong(_cursorIndexOfEmpId));
        }
        // face, name, phone, username, letters and remark are strings read with getString, which
        // passes NULL through as null.
        _item.setFace(_cursor.getString(_cursorIndexOfFace));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        if (_cursor.isNull(_cursorIndexOfHide)) {
          _item.setHide(null);
        } else {
          _item.setHide(_cursor.getInt(_cursorIndexOfHide));
        }
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfDepartmentId)) {
          _item.setDepartmentId(null);
        } else {
          _item.setDepartmentId(_cursor.getLong(_cursorIndexOfDepartmentId));
        }
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfCompanyUserId)) {
          _item.setCompanyUserId(null);
        } else {
          _item.setCompanyUserId(_cursor.getLong(_cursorIndexOfCompanyUserId));
        }
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches for companies whose name or letters match a LIKE pattern; the results come in no set
  // order.
  @Override
  public List<Company> queryCompanyLike(final String pattern) {
    // The pattern appears twice in the SQL, so the same string is bound to both placeholders.
    final String _sql = "SELECT * FROM Company WHERE companyName LIKE ? OR letters LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Example: pattern "%bc%" matches a companyName of "abcd" or a letters value of "xbcx". SQLite
    // LIKE ignores ASCII case by default, so "%BC%" finds the same rows.
    int _argIndex = 1;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    _argIndex = 2;
    // A null pattern binds NULL, and NULL LIKE anything is NULL, so no row matches and the result
    // is empty.
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    // The rest reuses the Company mapping from queryCompanyList, including the isNull guards on
    // number and position.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<Company> _result = new ArrayList<Company>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Company _item;
        _item = new Company();
        _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        _item.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _item.setNumber(null);
        } else {
          _item.setNumber(_cursor.getInt(_cursorIndexOfNumber));
        }
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches departments by name or letters with the same double binding as queryCompanyLike. No
  // companyId filter is applied, so departments from every company can match.
  @Override
  public List<Department> queryDepartmentLike(final String pattern) {
    final String _sql = "SELECT * FROM Department WHERE name LIKE ? OR letters LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    // The second placeholder, for letters, gets the same pattern.
    _argIndex = 2;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatIncludeChild = CursorUtil.getColumnIndexOrThrow(_cursor, "chatIncludeChild");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "userCount");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final List<Department> _result = new ArrayList<Department>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Department _item;
        _item = new Department();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfChatIncludeChild)) {
          _item.setChatIncludeChild(null);
        } else {
          _item.setChatIncludeChild(_cursor.getInt(_cursorIndexOfChatIncludeChild));
        }
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.setParentId(null);
        } else {
          _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
        }
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        if (_cursor.isNull(_cursorIndexOfUserCount)) {
          _item.setUserCount(null);
        } else {
          _item.setUserCount(_cursor.getInt(_cursorIndexOfUserCount));
        }
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches employees by name or letters across all companies and departments. Rows are returned
  // whatever their hide value, because that column is not filtered.
  @Override
  public List<Employee> queryEmployeeLike(final String pattern) {
    final String _sql = "SELECT * FROM Employee WHERE name LIKE ? OR letters LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    _argIndex = 2;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "empId");
      final int _cursorIndexOfFace = CursorUtil.getColumnIndexOrThrow(_cursor, "face");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentId");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfCompanyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUserId");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final List<Employee> _result = new ArrayList<Employee>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Employee _item;
        _item = new Employee();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _item.setCompanyId(null);
        } else {
          _item.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        if (_cursor.isNull(_cursorIndexOfEmpId)) {
          _item.setEmpId(null);
        } else {
          _item.setEmpId(_cursor.getLong(_cursorIndexOfEmpId));
        }
        _item.setFace(_cursor.getString(_cursorIndexOfFace));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        if (_cursor.isNull(_cursorIndexOfHide)) {
          _item.setHide(null);
        } else {
          _item.setHide(_cursor.getInt(_cursorIndexOfHide));
        }
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfDepartmentId)) {
          _item.setDepartmentId(null);
        } else {
          _item.setDepartmentId(_cursor.getLong(_cursorIndexOfDepartmentId));
        }
        _item.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfCompanyUserId)) {
          _item.setCompanyUserId(null);
        } else {
          _item.setCompanyUserId(_cursor.getLong(_cursorIndexOfCompanyUserId));
        }
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one employee by company and phone, and adds the name of the department that employee
  // belongs to.
  @Override
  public EmployeeInfo queryEmployeeInfo(final String companyId, final String phone) {
    // The LEFT JOIN keeps an employee whose departmentId matches no Department row, and IFNULL
    // then gives departmentName an empty value instead of NULL. LIMIT 1 has no ORDER BY, so if two
    // employees share a phone, which one is returned is not defined.
    final String _sql = "SELECT e.*, IFNULL(d.name, '') AS departmentName FROM Employee e LEFT JOIN Department d ON d.id=e.departmentId WHERE e.companyId=? AND e.phone=? LIMIT 1";
    // Two arguments are bound below in placeholder order: companyId, then phone.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Either argument may be null. A NULL bound here makes the = comparison fail, and the method
    // returns null.
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // e.* supplies the Employee columns by name, so the same lookups as in queryEmployeeList
      // work; departmentName is the extra aliased column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "empId");
      final int _cursorIndexOfFace = CursorUtil.getColumnIndexOrThrow(_cursor, "face");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentId");
      final int _cursorIndexOfLetters = CursorUtil.getColumnIndexOrThrow(_cursor, "letters");
      final int _cursorIndexOfCompanyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUserId");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      // This column comes from the AS departmentName alias in the SQL. If the alias is renamed
      // there but not here, getColumnIndexOrThrow throws.
      final int _cursorIndexOfDepartmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "departmentName");
      final EmployeeInfo _result;
      // With LIMIT 1 there is at most one row, and an empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new EmployeeInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _result.setCompanyId(null);
        } else {
          _result.setCompanyId(_cursor.getLong(_cursorIndexOfCompanyId));
        }
        if (_cursor.isNull(_cursorIndexOfEmpId)) {
          _result.setEmpId(null);
        } else {
          _result.setEmpId(_cursor.getLong(_cursorIndexOfEmpId));
        }
        _result.setFace(_cursor.getString(_cursorIndexOfFace));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _result.setPosition(null);
        } else {
          _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        if (_cursor.isNull(_cursorIndexOfHide)) {
          _result.setHide(null);
        } else {
          _result.setHide(_cursor.getInt(_cursorIndexOfHide));
        }
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        if (_cursor.isNull(_cursorIndexOfDepartmentId)) {
          _result.setDepartmentId(null);
        } else {
          _result.setDepartmentId(_cursor.getLong(_cursorIndexOfDepartmentId));
        }
        _result.setLetters(_cursor.getString(_cursorIndexOfLetters));
        if (_cursor.isNull(_cursorIndexOfCompanyUserId)) {
          _result.setCompanyUserId(null);
        } else {
          _result.setCompanyUserId(_cursor.getLong(_cursorIndexOfCompanyUserId));
        }
        _result.setRemark(_cursor.getString(_cursorIndexOfRemark));
        // No isNull check is needed, since IFNULL never yields NULL for this column.
        _result.setDepartmentName(_cursor.getString(_cursorIndexOfDepartmentName));
      } else {
        // This branch means no employee with that companyId and phone exists in the table.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Room reads this list to learn which type converter classes the DAO depends on. It is empty
  // because every column maps to a string or a number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
