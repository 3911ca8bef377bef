/*
 * Creates and opens the SQLite database behind AppDao. On first open it creates the AppRule and
 * AppInfo tables, both keyed by packageName, and on each open it checks that the stored tables
 * match what the entities expect. Opening also stores the database handle and starts the
 * invalidation tracker, which watches both tables and drives the LiveData queries in AppDao_Impl.
 * A single AppDao_Impl is built lazily and shared, and clearAllTables empties both tables in one
 * transaction.
 */
package life.inaction.ironfist.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Marked volatile so that a thread reading it outside the lock in getAppDao sees a fully built
   * instance.
   */
  private volatile AppDao _appDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 passed to the delegate is the schema version the open helper uses to decide between
    // create, migrate and validate.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppRule` (`packageName` TEXT NOT NULL, `rule` TEXT NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppInfo` (`packageName` TEXT NOT NULL, `name` TEXT NOT NULL, `isSystemApp` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity row that RoomOpenHelper reads back on later opens to confirm
        // the file matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfcce586eeb676790b36ab9aba910905')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: both tables are dropped with their data, then each
        // registered callback is told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `AppRule`");
        _db.execSQL("DROP TABLE IF EXISTS `AppInfo`");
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
        // The handle is stored and the invalidation tracker set up before any registered callback
        // runs, so callbacks see a database that already tracks changes to AppRule and AppInfo.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAppRule = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, type, the NOT NULL flag, primary-key position (1 for
        // packageName, 0 for columns outside the key), default value, and where the column
        // definition came from.
        _columnsAppRule.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsAppRule.put("rule", new TableInfo.Column("rule", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppRule = new TableInfo("AppRule", _columnsAppRule, _foreignKeysAppRule, _indicesAppRule);
        final TableInfo _existingAppRule = TableInfo.read(_db, "AppRule");
        // Any difference in columns, keys or indices fails validation with a message showing both
        // the expected and the found table, and Room then refuses to use the database.
        if (! _infoAppRule.equals(_existingAppRule)) {
          return new RoomOpenHelper.ValidationResult(false, "AppRule(life.inaction.ironfist.entity.AppRule).\n"
                  + " Expected:\n" + _infoAppRule + "\n"
                  + " Found:\n" + _existingAppRule);
        }
        final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsAppInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsAppInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsAppInfo.put("isSystemApp", new TableInfo.Column("isSystemApp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppInfo = new TableInfo("AppInfo", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
        final TableInfo _existingAppInfo = TableInfo.read(_db, "AppInfo");
        if (! _infoAppInfo.equals(_existingAppInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AppInfo(life.inaction.ironfist.entity.AppInfo).\n"
                  + " Expected:\n" + _infoAppInfo + "\n"
                  + " Found:\n" + _existingAppInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }
    }, "cfcce586eeb676790b36ab9aba910905", "62d6d8220b6ae716c6f1fbe52896bcce");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only AppRule and AppInfo are tracked; the empty maps mean there are no FTS shadow tables or
    // views to map onto them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppRule","AppInfo");
  }

  @Override
  public void clearAllTables() {
    // This blocks the caller, so it must not be called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppRule`");
      _db.execSQL("DELETE FROM `AppInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, whether it succeeded or failed, so the
      // deletions are written from the write-ahead log into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
    }
  }

  @Override
  public AppDao getAppDao() {
    // Double-checked locking: once the DAO is built, the fast path skips the lock, and the second
    // check inside the lock stops two threads from each creating an AppDao_Impl.
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDao_Impl(this);
        }
        return _appDao;
      }
    }
  }
}
