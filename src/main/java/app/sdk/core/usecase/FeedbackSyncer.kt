package app.sdk.core.usecase

import app.feedback.db.FeedbackDao
import app.feedback.mapper.FeedbackMapper
import app.inaction.pref.InstallPreferences
import app.network.feedback.FeedbackService
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import life.inaction.sdk.api.feedback.FeedbackThreadResponse

class FeedbackSyncer(
    private val feedbackService: FeedbackService,
    private val feedbackDao: FeedbackDao,
    private val preference: InstallPreferences
) {
    /**
     * Fetches the root thread, when there is one, and replaces the cached messages with it; the
     * local welcome message stays.
     */
    suspend fun refresh() {
        val rootId = preference.rootFeedbackId() ?: return
        val thread = suspendCoroutineUninterceptedOrReturn<FeedbackThreadResponse> {
            feedbackService.getFeedbackThread(rootId, it)
        }
        feedbackDao.refreshMessages(FeedbackMapper.toFeedbackMessages(thread))
    }
}
