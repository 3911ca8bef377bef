/*
 * Puts a welcome message into the local feedback cache through FeedbackDao, with text from a
 * string resource and a date in DateUtil's server format, so it is stored in UTC like server
 * messages.
 */
package app.sdk.core.usecase

import android.content.Context
import app.feedback.db.FeedbackDao
import app.sdk.core.util.DateUtil
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import life.inaction.sdk.R
import life.inaction.sdk.db.FeedbackMessage

class TryAddLocalWelcomeFeedbackUseCase(
    private val feedbackDao: FeedbackDao,
    private val dateUtil: DateUtil,
    private val context: Context
) {
    /**
     * Stores the welcome message under the local id 0, from the developer and dated now, off the
     * main thread.
     */
    operator fun invoke() {
        // invoke returns before the insert runs; the job belongs to no caller's scope, so nothing
        // here cancels it.
        GlobalScope.launch(Dispatchers.IO) {
            feedbackDao.insertMessage(
                FeedbackMessage(
                    0,
                    context.getString(R.string.inaction_welcome_message),
                    0,
                    "developer",
                    dateUtil.mServerDateFormat.format(Date())
                )
            )
        }
    }
}
