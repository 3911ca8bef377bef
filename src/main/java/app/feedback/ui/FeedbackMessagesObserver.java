/*
 * Applies each new message list from the observed LiveData to the activity's adapter with a
 * DiffUtil diff, and attaches the adapter to the RecyclerView on the first update.
 */
package app.feedback.ui;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import life.inaction.sdk.R;
import life.inaction.sdk.db.FeedbackMessage;
import life.inaction.sdk.ui.feedback.FeedbackActivity;

public final class FeedbackMessagesObserver<T> implements Observer {
    public final FeedbackActivity activity;

    public FeedbackMessagesObserver(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        List<FeedbackMessage> it = (List<FeedbackMessage>) o;
        FeedbackAdapter adapter = FeedbackActivity.getAdapter(activity);
        // The diff must run before the assignment below, since MessageDiffCallback reads
        // adapter.messages as the old list. Dispatch comes after it, so rebinding sees the new
        // list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiffCallback(adapter, it));
        adapter.messages = it;
        diffResult.dispatchUpdatesTo(adapter);

        RecyclerView messageList = (RecyclerView) activity.findCachedViewById(R.id.messageList);
        // The adapter is attached on the first update, then the list jumps to the last message
        if (messageList.getAdapter() == null) {
            messageList.setAdapter(adapter);
            messageList.scrollToPosition(adapter.messages.size() - 1);
        }
    }
}
