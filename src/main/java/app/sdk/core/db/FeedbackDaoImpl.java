package app.sdk.core.db;

import android.database.Cursor;

import androidx.room.a;
import androidx.room.e_2;
import androidx.room.l;
import androidx.room.m;
import androidx.room.p;
import androidx.room.t;

import d.o.a.f_2;

import f.v;
import f.z.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackDaoImpl extends FeedbackDao {
    public final l __db;
    public final t __preparedStmtOfDeleteAll;
    public final e_2<FeedbackMessage> __insertionAdapterOfFeedbackMessage;

    public FeedbackDaoImpl(l database) {
        this.__db = database;
        this.__insertionAdapterOfFeedbackMessage = new e_2<FeedbackMessage>(database) {
            @Override
            public String d() {
                // OR REPLACE means a row whose id already exists is overwritten, so inserting the
                // same id twice keeps only the latest values. The placeholder order must match the
                // bind indexes below.
                return "INSERT OR REPLACE INTO `FeedbackMessage` (`id`,`content`,`status`,`manager`,`createdAt`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, FeedbackMessage value) {
                statement.z(1, value.getId());
                // content, manager and createdAt may be null and take a separate branch when they
                // are; id and status are ints and are always bound directly.
                if (value.getContent() == null) {
                    statement.N(2);
                } else {
                    statement.x(2, value.getContent());
                }
                statement.z(3, value.getStatus());
                if (value.getManager() == null) {
                    statement.N(4);
                } else {
                    statement.x(4, value.getManager());
                }
                if (value.getCreatedAt() == null) {
                    statement.N(5);
                } else {
                    statement.x(5, value.getCreatedAt());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new t(database) {
            @Override
            public String d() {
                // Rows whose id is 0 are kept; every other row is removed.
                return "DELETE FROM FeedbackMessage WHERE id != 0";
            }
        };
    }

    @Override
    public Object insertAll(final List<FeedbackMessage> list, d_2<? super v> continuation) {
        return a.b(this.__db, true, new Callable<v>() {
            @Override
            public v call() {
                // The last call sits in finally so it runs even when the write throws, while the
                // call after the write is reached only on success.
                FeedbackDaoImpl.this.__db.c();
                try {
                    FeedbackDaoImpl.this.__insertionAdapterOfFeedbackMessage.h(list);
                    FeedbackDaoImpl.this.__db.v();
                    return v.a;
                } finally {
                    FeedbackDaoImpl.this.__db.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final FeedbackMessage feedbackMessage, d_2<? super v> continuation) {
        return a.b(this.__db, true, new Callable<v>() {
            @Override
            public v call() {
                FeedbackDaoImpl.this.__db.c();
                try {
                    FeedbackDaoImpl.this.__insertionAdapterOfFeedbackMessage.i(feedbackMessage);
                    FeedbackDaoImpl.this.__db.v();
                    return v.a;
                } finally {
                    FeedbackDaoImpl.this.__db.g();
                }
            }
        }, continuation);
    }

    @Override
    public kotlinx.coroutines.y2.b_2<List<FeedbackMessage>> observeAll() {
        final p sql = p.k("SELECT * FROM FeedbackMessage", 0);
        // sql is released only in finalize, not after each query, so repeated call invocations can
        // reuse it.
        return a.a(this.__db, false, new String[]{"FeedbackMessage"}, new Callable<List<FeedbackMessage>>() {
            @Override
            public void finalize() {
                sql.u();
            }

            @Override
            public List<FeedbackMessage> call() {
                Cursor query = androidx.room.x.c_2.b(FeedbackDaoImpl.this.__db, sql, false, null);
                try {
                    // Columns are looked up by name once, before the loop, so reading rows does
                    // not depend on the column order of SELECT *.
                    int columnIndexOrThrow = androidx.room.x.b_2.b(query, "id");
                    int columnIndexOrThrow2 = androidx.room.x.b_2.b(query, "content");
                    int columnIndexOrThrow3 = androidx.room.x.b_2.b(query, "status");
                    int columnIndexOrThrow4 = androidx.room.x.b_2.b(query, "manager");
                    int columnIndexOrThrow5 = androidx.room.x.b_2.b(query, "createdAt");
                    // The list is sized from the row count; an empty table gives an empty list,
                    // never null.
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
                }
            }
        });
    }

    @Override
    public Object getAll(d_2<? super List<FeedbackMessage>> continuation) {
        final p sql = p.k("SELECT * FROM FeedbackMessage", 0);
        return a.b(this.__db, false, new Callable<List<FeedbackMessage>>() {
            @Override
            public List<FeedbackMessage> call() {
                Cursor query = androidx.room.x.c_2.b(FeedbackDaoImpl.this.__db, sql, false, null);
                try {
                    int columnIndexOrThrow = androidx.room.x.b_2.b(query, "id");
                    int columnIndexOrThrow2 = androidx.room.x.b_2.b(query, "content");
                    int columnIndexOrThrow3 = androidx.room.x.b_2.b(query, "status");
                    int columnIndexOrThrow4 = androidx.room.x.b_2.b(query, "manager");
                    int columnIndexOrThrow5 = androidx.room.x.b_2.b(query, "createdAt");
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
                    // Unlike observeAll, this one-shot query releases sql right after use.
                    sql.u();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(d_2<? super v> continuation) {
        return a.b(this.__db, true, new Callable<v>() {
            @Override
            public v call() {
                // The statement is taken before the try and handed back in finally, after the
                // closing call, so it is returned even when the delete fails.
                f_2 stmt = FeedbackDaoImpl.this.__preparedStmtOfDeleteAll.a();
                FeedbackDaoImpl.this.__db.c();
                try {
                    stmt.F();
                    FeedbackDaoImpl.this.__db.v();
                    return v.a;
                } finally {
                    FeedbackDaoImpl.this.__db.g();
                    FeedbackDaoImpl.this.__preparedStmtOfDeleteAll.f(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object refreshMessages(final List<FeedbackMessage> messages, d_2<? super v> continuation) {
        // Delegates to FeedbackDao.refreshMessagesImpl with this DAO; the wrapper passes the
        // continuation in as its only argument.
        return m.c(this.__db, new f.c0.b.l() {
            @Override
            public Object n(Object arg) {
                d_2 continuation2 = (d_2) arg;
                FeedbackDaoImpl __dao = FeedbackDaoImpl.this;
                List messages2 = messages;
                return FeedbackDao.refreshMessagesImpl(__dao, messages2, continuation2);
            }
        }, continuation);
    }
}
