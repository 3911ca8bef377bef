/*
 * Decides whether to show the in-app review flow and records it in the repository once a launched
 * flow completes.
 */
package life.inaction.ironfist.manager

import android.app.Activity
import android.content.Context
import android.text.format.DateUtils
import com.google.android.play.core.review.ReviewManagerFactory
import life.inaction.ironfist.data.IronFistRepository

class ReviewPrompter(private val mContext: Context, private val mDataManager: IronFistRepository) {

    private fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(mContext)

        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // The review flow could not be requested; skip it.
                return@addOnCompleteListener
            }

            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener {
                // Marked only after a launched flow completes; a failed request records nothing,
                // so a later call tries again.
                mDataManager.markReviewRequested()
            }
        }
    }

    fun maybeRequestReview(activity: Activity): Boolean {
        if (mDataManager.isReviewRequested()) return false

        val firstStart = mDataManager.getFirstStartTime()
        if (firstStart < 0) return false

        // More than three days must pass since first start: a start 4 days ago prompts, 2 days ago
        // returns false. True means the request began, not that it succeeded.
        if (System.currentTimeMillis() - firstStart > 3 * DateUtils.DAY_IN_MILLIS) {
            requestReview(activity)
            return true
        }

        return false
    }
}
