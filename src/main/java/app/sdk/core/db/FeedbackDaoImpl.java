/*
 * Room-backed FeedbackDao for the FeedbackMessage table. Writes (save, insert, clear) run through
 * CoroutinesRoom.execute inside explicit transactions. Reads either return one snapshot
 * (loadMessages) or return a Flow that re-queries whenever the FeedbackMessage table is
 * invalidated (observeMessages). refreshMessages runs the parent's own refreshMessages inside
 * Room's withTransaction, so its database work commits or rolls back as a unit. The insertion
 * adapter and the delete statement are created once in the constructor and shared by all calls.
 */
package app.sdk.core.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.feedback.db.FeedbackDao;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackDaoImpl extends FeedbackDao {
    public final RoomDatabase __db;
    /**
     * A reusable DELETE statement; each acquire must be paired with a release, as clearMessages
     * does in its finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final EntityInsertionAdapter<FeedbackMessage> __insertionAdapterOfFeedbackMessage;

    public FeedbackDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Uses INSERT OR REPLACE, so a message whose id already exists overwrites that row instead
        // of failing.
        this.__insertionAdapterOfFeedbackMessage = new EntityInsertionAdapter<FeedbackMessage>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `FeedbackMessage` (`id`,`content`,`status`,`manager`,`createdAt`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeedbackMessage value) {
                // Positions 1 to 5 follow the column order in createQuery; id and status are
                // always bound as numbers, while content, manager and createdAt may be stored as
                // NULL.
                statement.bindLong(1, value.getId());
                if (value.getContent() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getContent());
                }
                statement.bindLong(3, value.getStatus());
                if (value.getManager() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getManager());
                }
                if (value.getCreatedAt() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCreatedAt());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Keeps only a row whose id is 0; for example, rows with ids 0, 5 and 7 leave just
                // id 0.
                return "DELETE FROM FeedbackMessage WHERE id != 0";
            }
        };
    }

    @Override
    public Object saveMessages(final List<FeedbackMessage> list, Continuation<? super Unit> continuation) {
        // The true flag makes Room run the callable on its transaction executor instead of the
        // query executor.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                FeedbackDaoImpl.this.__db.beginTransaction();
                try {
                    // The whole list goes in one transaction, so a failure partway through commits
                    // none of it.
                    FeedbackDaoImpl.this.__insertionAdapterOfFeedbackMessage.insert(list);
                    // Marked successful only after the insert returns; if the insert throws,
                    // endTransaction in finally rolls back.
                    FeedbackDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedbackDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertMessage(final FeedbackMessage feedbackMessage, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                FeedbackDaoImpl.this.__db.beginTransaction();
                try {
                    FeedbackDaoImpl.this.__insertionAdapterOfFeedbackMessage.insert(feedbackMessage);
                    FeedbackDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedbackDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public kotlinx.coroutines.flow.Flow<List<FeedbackMessage>> observeMessages() {
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM FeedbackMessage", 0);
        // The Flow re-runs call whenever Room reports a change to the FeedbackMessage table.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"FeedbackMessage"}, new Callable<List<FeedbackMessage>>() {
            @Override
            public void finalize() {
                sql.release();
            }

            @Override
            public List<FeedbackMessage> call() {
                Cursor query = DBUtil.query(FeedbackDaoImpl.this.__db, sql, false, null);
                try {
                    // Column indexes are looked up on each run; a missing column throws
                    // IllegalArgumentException.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "content");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "manager");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
                    // getCount sizes the list exactly, and an empty table yields an empty list.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        int i = query.getInt(columnIndexOrThrow);
                        // getString returns null for NULL columns, matching the nullable strings
                        // the insertion adapter binds.
                        String string = query.getString(columnIndexOrThrow2);
                        int i2 = query.getInt(columnIndexOrThrow3);
                        String string2 = query.getString(columnIndexOrThrow4);
                        arrayList.add(new FeedbackMessage(i, string, i2, string2, query.getString(columnIndexOrThrow5)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }
        });
    }

    @Override
    public Object loadMessages(Continuation<? super List<FeedbackMessage>> continuation) {
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM FeedbackMessage", 0);
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<FeedbackMessage>>() {
            @Override
            public List<FeedbackMessage> call() {
                Cursor query = DBUtil.query(FeedbackDaoImpl.this.__db, sql, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "content");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "manager");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        int i = query.getInt(columnIndexOrThrow);
                        String string = query.getString(columnIndexOrThrow2);
                        int i2 = query.getInt(columnIndexOrThrow3);
                        String string2 = query.getString(columnIndexOrThrow4);
                        arrayList.add(new FeedbackMessage(i, string, i2, string2, query.getString(columnIndexOrThrow5)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    // Unlike observeMessages, this one-shot query releases sql right after use.
                    sql.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearMessages(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = FeedbackDaoImpl.this.__preparedStmtOfDeleteAll.acquire();
                FeedbackDaoImpl.this.__db.beginTransaction();
                try {
                    // The count of deleted rows that this returns is ignored.
                    stmt.executeUpdateDelete();
                    FeedbackDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedbackDaoImpl.this.__db.endTransaction();
                    FeedbackDaoImpl.this.__preparedStmtOfDeleteAll.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object refreshMessages(final List<FeedbackMessage> messages, Continuation<? super Unit> continuation) {
        // Runs FeedbackDao.refreshMessages in a transaction; the wrapper passes the continuation in
        // as its only argument.
        return RoomDatabaseKt.withTransaction(this.__db, new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object arg) {
                // super here is FeedbackDao's own implementation, so this call does not recurse
                // into this override.
                return FeedbackDaoImpl.super.refreshMessages(messages, (Continuation) arg);
            }
        }, continuation);
    }
}
