/*
 * Holds one feedback message and reports whether a manager, rather than the user, sent it.
 */
package life.inaction.sdk.db

import androidx.annotation.Keep

@Keep
data class FeedbackMessage(
    val id : Int,
    val content : String,
    val status : Int,
    val manager : String?,
    val createdAt : String
){
    fun fromManager() : Boolean{
        // A null or empty manager name counts as not from a manager.
        return !manager.isNullOrEmpty()
    }
}
