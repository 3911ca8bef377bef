package app.feedback.mapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import life.inaction.sdk.api.feedback.FeedbackThreadResponse;
import life.inaction.sdk.api.feedback.SingleFeedbackResponse;
import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackMapper {
    /**
     * The thread's own opening message comes first, with no manager, followed by the conversation
     * replies in their given order. An empty conversation gives a one-element list.
     */
    public static final List<FeedbackMessage> toFeedbackMessages(FeedbackThreadResponse $this$toFeedbackMessages) {
        Intrinsics.checkNotNullParameter($this$toFeedbackMessages, "$this$toFeedbackMessages");
        ArrayList arrayList = new ArrayList();
        int id = $this$toFeedbackMessages.getId();
        arrayList.add(new FeedbackMessage(id, $this$toFeedbackMessages.getContent(), $this$toFeedbackMessages.getStatus(), null, $this$toFeedbackMessages.getCreatedAt()));
        Iterable<SingleFeedbackResponse> conversation = $this$toFeedbackMessages.getConversation();
        ArrayList converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(conversation, 10));
        for (SingleFeedbackResponse it : conversation) {
            Intrinsics.checkNotNullParameter(it, "$this$toFeedbackMessage");
            converted.add(new FeedbackMessage(it.getId(), it.getContent(), it.getStatus(), it.getManager(), it.getCreatedAt()));
        }
        arrayList.addAll(converted);
        return arrayList;
    }
}
