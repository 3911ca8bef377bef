/*
 * Room access to the feedback table. Reads and observes rows that are not soft-deleted, oldest
 * first by created_at, and can replace the table's whole contents in one transaction.
 */
package app.feedback.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import life.inaction.sdk.db.FeedbackMessage

@Dao
abstract class FeedbackDao {
    @Query("SELECT * FROM feedback WHERE deleted_at IS NULL ORDER BY created_at")
    abstract suspend fun loadMessages(): List<FeedbackMessage>

    @Query("SELECT * FROM feedback WHERE deleted_at IS NULL ORDER BY created_at")
    abstract fun observeMessages(): Flow<List<FeedbackMessage>>

    /**
     * Removes every row, including soft-deleted ones.
     */
    @Query("DELETE FROM feedback")
    abstract suspend fun clearMessages()

    @Insert
    abstract suspend fun saveMessages(messages: List<FeedbackMessage>)

    @Insert
    abstract suspend fun insertMessage(message: FeedbackMessage)

    /**
     * Room runs the delete and the insert in one transaction, so a failing insert rolls back the
     * delete.
     */
    @Transaction
    open suspend fun refreshMessages(messages: List<FeedbackMessage>) {
        clearMessages()
        saveMessages(messages)
    }
}
