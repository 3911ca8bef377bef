/*
 * Stores per-app rules and installed-app records in the AppRule and AppInfo tables of a Room
 * database, and reads them back joined as AppConfig lists. Most writes run on Room's coroutine
 * executor through CoroutinesRoom.execute, each inside its own transaction; clearRules instead
 * runs on the caller's thread. Rules are stored as text: ruleConverter turns a Rule into a code
 * string on insert and parses it back on read. The two read methods return LiveData that re-runs
 * its query whenever either table changes.
 */
package life.inaction.ironfist.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import life.inaction.ironfist.data.db.rules.RuleMapper;
import life.inaction.ironfist.entity.AppConfig;
import life.inaction.ironfist.entity.AppInfo;
import life.inaction.ironfist.entity.AppRule;
import life.inaction.ironfist.entity.Rule;

/**
 * One instance serves the whole database (see AppDatabase_Impl.getAppDao), so the adapters and
 * shared statements built in the constructor are reused by every call.
 */
public final class AppDao_Impl extends AppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppRule> __insertionAdapterOfAppRule;

  private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAppRules;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApps;

  /**
   * Shared by the rule insert binding and both read queries, so the string written by toCode is
   * the one parseRule later reads.
   */
  private final RuleMapper ruleConverter = new RuleMapper();

  public AppDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppRule = new EntityInsertionAdapter<AppRule>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second rule for the same packageName overwrite the first, so each
        // package holds at most one rule, since packageName is the table's primary key.
        return "INSERT OR REPLACE INTO `AppRule` (`packageName`,`rule`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRule value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        // The Rule is stored as the string from toCode; a null result is bound as NULL, and
        // because the rule column is NOT NULL with no default, the insert fails instead of being
        // replaced.
        final String _tmp = ruleConverter.toCode(value.getRule());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // Re-inserting an app whose packageName is already stored keeps the stored row.
        return "INSERT OR IGNORE INTO `AppInfo` (`packageName`,`name`,`isSystemApp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // Both text columns are NOT NULL, so under OR IGNORE a null packageName or name makes
        // SQLite skip that row without raising an error.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and the read queries turn
        // any nonzero value back into true.
        final int _tmp = value.isSystemApp() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    new EntityDeletionOrUpdateAdapter<AppRule>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AppRule` SET `packageName` = ?,`rule` = ? WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRule value) {
        stmt.bindString(1, value.getPackageName());
        stmt.bindString(2, ruleConverter.toCode(value.getRule()));
        stmt.bindString(3, value.getPackageName());
      }
    };
    // Shared statements are compiled once and handed out through acquire and release, so every
    // acquire below is paired with a release in a finally block.
    this.__preparedStmtOfDeleteAllAppRules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "delete from AppRule";
        return query;
      }
    };
    this.__preparedStmtOfDeleteAllApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "delete from AppInfo";
        return query;
      }
    };
  }

  @Override
  public Object insertRule(final AppRule rule, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppRule.insert(rule);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateApps(final List<AppInfo> apps, Continuation<? super Unit> $completion) {
    // Runs the inherited AppDao.updateApps inside one suspending transaction, so every database
    // call it makes commits together or not at all.
    return RoomDatabaseKt.withTransaction(__db, (_continuation) -> {
          return AppDao_Impl.super.updateApps(apps, _continuation);
        },
        $completion);
  }

  @Override
  public Object insertApps(final List<AppInfo> apps, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All rows go through one statement in one transaction; packages already stored are
          // skipped by OR IGNORE, so their stored names and flags are not refreshed by this call.
          __insertionAdapterOfAppInfo.insert(apps);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void clearRules() {
    // Unlike the other writes, this one blocks the caller, so Room throws if it is reached from
    // the main thread.
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAppRules.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws.
      __preparedStmtOfDeleteAllAppRules.release(_stmt);
    }
  }

  @Override
  public Object deleteAllApps(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deletes every AppInfo row but leaves AppRule untouched, so stored rules survive and show
        // up again in getEnabledConfigs once those packages are inserted again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApps.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllApps.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<AppConfig>> getEnabledConfigs() {
    // The inner join returns only packages present in both tables, so apps without a rule and
    // rules for unknown packages are left out. Rows are ordered by name.
    final String _sql = "select `AppInfo`.`packageName`, `AppInfo`.`name`, `AppInfo`.`isSystemApp`, AppRule.rule as rule from AppRule join AppInfo on AppInfo.packageName=AppRule.packageName order by AppInfo.name";
    // The query takes no bind arguments, hence zero; the acquired statement is held for the
    // LiveData's lifetime and released in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching both table names makes the LiveData re-run call on a background thread after any
    // write to either table; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppInfo","AppRule"}, false, new Callable<List<AppConfig>>() {
      @Override
      public List<AppConfig> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name on each run, and the alias "rule as rule" is what
          // lets the rule column be found.
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
          final int _cursorIndexOfRule = CursorUtil.getColumnIndexOrThrow(_cursor, "rule");
          // Sized to the row count so the list does not grow while rows are added.
          final List<AppConfig> _result = new ArrayList<AppConfig>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppConfig _item;
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpIsSystemApp;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSystemApp);
            _tmpIsSystemApp = _tmp != 0;
            final Rule _tmpRule;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRule);
            // The stored code string is turned back into a Rule by the same converter that wrote
            // it.
            _tmpRule = ruleConverter.parseRule(_tmp_1);
            _item = new AppConfig(_tmpPackageName,_tmpName,_tmpRule,_tmpIsSystemApp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<AppConfig>> getAllConfigs() {
    // The left join keeps every AppInfo row, so an app with no AppRule row still appears once with
    // a NULL rule column, while rules for packages missing from AppInfo are dropped.
    final String _sql = "select `AppInfo`.`packageName`, `AppInfo`.`name`, `AppInfo`.`isSystemApp`, AppRule.rule as rule from AppInfo left join AppRule on AppInfo.packageName=AppRule.packageName order by AppInfo.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppRule","AppInfo"}, false, new Callable<List<AppConfig>>() {
      @Override
      public List<AppConfig> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
          final int _cursorIndexOfRule = CursorUtil.getColumnIndexOrThrow(_cursor, "rule");
          final List<AppConfig> _result = new ArrayList<AppConfig>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppConfig _item;
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpIsSystemApp;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSystemApp);
            _tmpIsSystemApp = _tmp != 0;
            final Rule _tmpRule;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRule);
            // For an app with no rule row, _tmp_1 is null here, and that null is passed straight
            // to parseRule.
            _tmpRule = ruleConverter.parseRule(_tmp_1);
            _item = new AppConfig(_tmpPackageName,_tmpName,_tmpRule,_tmpIsSystemApp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
