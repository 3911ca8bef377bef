/*
 * Retrofit interface for feedback calls, used through ApiClient.feedbackService(). Each method
 * takes a Kotlin Continuation and returns Object, which Retrofit treats as a suspend function.
 */
package app.network.feedback;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import life.inaction.sdk.api.feedback.FeedbackThreadResponse;
import life.inaction.sdk.api.feedback.SendFeedbackRequest;
import life.inaction.sdk.api.feedback.SingleFeedbackResponse;

public interface FeedbackService {
    /**
     * threadID fills the {id} path segment.
     */
    @GET("feedback/{id}")
    Object getFeedbackThread(@Path("id") int threadID, Continuation<? super FeedbackThreadResponse> continuation);

    @POST("feedback")
    Object sendFeedback(@retrofit2.http.Body SendFeedbackRequest request, Continuation<? super SingleFeedbackResponse> continuation);
}
