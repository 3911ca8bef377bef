package app.sdk.core.db;

import android.content.Context;

import androidx.room.k_2;

import f.c0.c.l;

import life.inaction.sdk.db.InactionDatabase;

public final class DatabaseHolder {
    public InactionDatabase database;

    public DatabaseHolder(Context context) {
        l.e(context, "context");
        // The name "Inaction" identifies the stored database file; changing it would leave
        // existing data behind.
        androidx.room.l built = k_2.a(context, InactionDatabase.class, "Inaction").b();
        l.d(built, "Room.databaseBuilder(con…on\")\n            .build()");
        this.database = (InactionDatabase) built;
    }
}
