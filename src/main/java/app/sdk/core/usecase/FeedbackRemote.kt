package app.sdk.core.usecase

import app.feedback.db.FeedbackDao
import app.inaction.pref.InstallPreferences
import app.network.feedback.FeedbackService
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import life.inaction.sdk.api.feedback.SendFeedbackRequest
import life.inaction.sdk.api.feedback.SingleFeedbackResponse
import life.inaction.sdk.db.FeedbackMessage

/** The preference key that Inaction.initWithMigration also writes. */
internal const val ROOT_FEEDBACK_ID = "root feedback id"

/** The stored root thread's id, or null before the first message was sent. */
internal fun InstallPreferences.rootFeedbackId(): Int? =
    if (sharedPreferences.contains(ROOT_FEEDBACK_ID)) sharedPreferences.getInt(ROOT_FEEDBACK_ID, 0) else null

class FeedbackRemote(
    private val feedbackService: FeedbackService,
    private val feedbackDao: FeedbackDao,
    private val preference: InstallPreferences
) {
    /**
     * Posts the message as a reply to the root thread; the first message opens the thread and its
     * id becomes the root. The message the server returns is cached.
     */
    suspend fun send(message: String) {
        val rootId = preference.rootFeedbackId()
        val response = suspendCoroutineUninterceptedOrReturn<SingleFeedbackResponse> {
            feedbackService.sendFeedback(SendFeedbackRequest(message, rootId), it)
        }
        if (rootId == null) {
            preference.sharedPreferences.edit().putInt(ROOT_FEEDBACK_ID, response.id).apply()
        }
        feedbackDao.insertMessage(
            FeedbackMessage(response.id, response.content, response.status, response.manager, response.createdAt)
        )
    }
}
