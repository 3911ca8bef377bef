/*
 * Flattens a feedback thread response into a list of FeedbackMessage rows: the thread's own
 * content comes first, then one message per reply in conversation order.
 */
package app.feedback.mapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import life.inaction.sdk.api.feedback.FeedbackThreadResponse;
import life.inaction.sdk.api.feedback.SingleFeedbackResponse;
import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackMapper {
    public static final List<FeedbackMessage> toFeedbackMessages(FeedbackThreadResponse thread) {
        Intrinsics.checkNotNullParameter(thread, "thread");
        // The thread itself becomes the first entry, with a null manager, because only replies
        // carry a manager.
        ArrayList messages = new ArrayList();
        messages.add(new FeedbackMessage(thread.getId(), thread.getContent(), thread.getStatus(), null, thread.getCreatedAt()));
        Iterable<SingleFeedbackResponse> conversation = thread.getConversation();
        // Capacity is the conversation's size when it is a Collection, otherwise 10.
        ArrayList replies = new ArrayList(CollectionsKt.collectionSizeOrDefault(conversation, 10));
        for (SingleFeedbackResponse reply : conversation) {
            Intrinsics.checkNotNullParameter(reply, "reply");
            replies.add(new FeedbackMessage(reply.getId(), reply.getContent(), reply.getStatus(), reply.getManager(), reply.getCreatedAt()));
        }
        // An empty conversation yields a list with a single element.
        messages.addAll(replies);
        return messages;
    }
}
