/*
 * Builds the Room database named "Inaction" from the given context in the constructor and exposes
 * it through a mutable public field.
 */
package app.sdk.core.db;

import android.content.Context;

import androidx.room.Room;

import kotlin.jvm.internal.Intrinsics;

import life.inaction.sdk.db.InactionDatabase;

public final class DatabaseHolder {
    public InactionDatabase database;

    public DatabaseHolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // build() does not open the database file; Room opens it on first access.
        InactionDatabase built = Room.databaseBuilder(context, InactionDatabase.class, "Inaction").build();
        Intrinsics.checkNotNullExpressionValue(built, "Room.databaseBuilder(con…on\")\n            .build()");
        this.database = built;
    }
}
