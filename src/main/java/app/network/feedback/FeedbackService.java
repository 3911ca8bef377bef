package app.network.feedback;

import f.z.d_2;

import k.a0.f_2;
import k.a0.o;
import k.a0.s;

import life.inaction.sdk.api.feedback.FeedbackThreadResponse;
import life.inaction.sdk.api.feedback.SendFeedbackRequest;
import life.inaction.sdk.api.feedback.SingleFeedbackResponse;

/**
 * Each call takes its result through the last parameter and returns Object, and the thread id
 * fills {id} in the path.
 */
public interface FeedbackService {
    @f_2("feedback/{id}")
    Object getFeedbackThread(@s("id") int threadID, d_2<? super FeedbackThreadResponse> continuation);

    @o("feedback")
    Object sendFeedback(@k.a0.a SendFeedbackRequest request, d_2<? super SingleFeedbackResponse> continuation);
}
