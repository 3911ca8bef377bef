/*
 * Declares the abstract Room database, which exposes the feedback DAO through one accessor.
 */
package life.inaction.sdk.db;

import androidx.room.RoomDatabase;

import app.feedback.db.FeedbackDao;

public abstract class InactionDatabase extends RoomDatabase {

    public abstract FeedbackDao getFeedbackDao();
}
