/*
 * Carries feedback text plus a replyTo id, which may be null since it is nullable.
 */
package life.inaction.sdk.api.feedback

import androidx.annotation.Keep

@Keep
data class SendFeedbackRequest (
    val content: String,
    val replyTo: Int?
)
