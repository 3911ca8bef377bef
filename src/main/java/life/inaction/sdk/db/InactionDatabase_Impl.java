/*
 * Builds Room's database for a single FeedbackMessage table. createOpenHelper gives a
 * RoomOpenHelper delegate for schema version 1 to the configured open-helper factory. Through that
 * delegate Room creates, drops, validates and opens the schema, and calls registered callbacks at
 * each stage. The invalidation tracker watches the same table. clearAllTables empties it inside a
 * transaction, and getFeedbackDao lazily builds one FeedbackDaoImpl that all callers share.
 */
package life.inaction.sdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.feedback.db.FeedbackDao;
import app.sdk.core.db.FeedbackDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class InactionDatabase_Impl extends InactionDatabase {
    /**
     * The field is volatile so that the unlocked first read in getFeedbackDao sees an instance
     * that was fully built inside the synchronized block.
     */
    public volatile FeedbackDao feedbackDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string after the delegate must equal the identity hash that createAllTables
        // writes into room_master_table. The open helper compares the two to detect a database
        // created from a different schema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // The columns declared here must match onValidateSchema exactly, or validation
                // fails on open. id is the primary key and manager is the only nullable column.
                database.execSQL("CREATE TABLE IF NOT EXISTS `FeedbackMessage` (`id` INTEGER NOT NULL, `content` TEXT NOT NULL, `status` INTEGER NOT NULL, `manager` TEXT, `createdAt` TEXT NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one identity row, even if creation
                // runs again.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ec5f5d124b5aeaa705b3ce7c9a7189f7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `FeedbackMessage`");
                // A null callback list means none are registered. Otherwise each one hears about
                // the destructive migration after the table is dropped.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The handle is stored and the invalidation tracker is initialised before user
                // callbacks run, so callbacks see a database that is ready for queries.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
                // Drops any FTS sync triggers left behind after a migration has run.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                HashMap<String, TableInfo.Column> _columnsFeedbackMessage = new HashMap<>(5);
                // The Column arguments are name, SQL type, notNull, position in the primary key (1
                // for id, 0 for columns outside the key), default value, and origin.
                _columnsFeedbackMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedbackMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedbackMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedbackMessage.put("manager", new TableInfo.Column("manager", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedbackMessage.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> _foreignKeysFeedbackMessage = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFeedbackMessage = new HashSet<>(0);
                TableInfo _infoFeedbackMessage = new TableInfo("FeedbackMessage", _columnsFeedbackMessage, _foreignKeysFeedbackMessage, _indicesFeedbackMessage);
                // Reads the table as it actually exists on disk. Any difference in columns,
                // foreign keys or indices fails validation. For example, a file where manager was
                // declared NOT NULL would be rejected, and the message shows the expected and
                // found definitions.
                TableInfo _existingFeedbackMessage = TableInfo.read(database, "FeedbackMessage");
                if (!_infoFeedbackMessage.equals(_existingFeedbackMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "FeedbackMessage(life.inaction.sdk.db.FeedbackMessage).\n Expected:\n" + _infoFeedbackMessage + "\n Found:\n" + _existingFeedbackMessage);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ec5f5d124b5aeaa705b3ce7c9a7189f7", "b45d031b8f65cfa495c39b61deedcbe5");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration helperConfiguration = builder.build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // No shadow tables or views are registered, so only writes to FeedbackMessage invalidate
        // observed queries.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FeedbackMessage");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the configuration allows main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `FeedbackMessage`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // was reached. The full WAL checkpoint runs afterwards in either case, writing the log
            // back into the main database file.
            super.endTransaction();
            database.query("PRAGMA wal_checkpoint(FULL)").close();
        }
    }

    @Override
    public FeedbackDao getFeedbackDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists. The second
        // null check inside the lock stops two threads from each building one.
        if (feedbackDao != null) {
            return feedbackDao;
        } else {
            synchronized (this) {
                if (feedbackDao == null) {
                    feedbackDao = new FeedbackDaoImpl(this);
                }
                return feedbackDao;
            }
        }
    }
}
