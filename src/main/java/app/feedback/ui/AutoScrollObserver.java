/*
 * Keeps the message list scrolled to new rows: on each insertion reported to this adapter
 * observer, the activity's RecyclerView scrolls to the first inserted position, and once there are
 * more than 20 messages a LinearLayoutManager is set to stack from the end.
 */
package app.feedback.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import life.inaction.sdk.R;
import life.inaction.sdk.ui.feedback.FeedbackActivity;

public final class AutoScrollObserver extends RecyclerView.AdapterDataObserver {
  public final FeedbackActivity activity;

  public AutoScrollObserver(FeedbackActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    RecyclerView messageList = (RecyclerView) activity.findCachedViewById(R.id.messageList);
    messageList.scrollToPosition(positionStart);
    // Once the list is long enough, the layout manager is switched for the longer conversation
    if (FeedbackActivity.getAdapter(activity).messages.size() > 20) {
      RecyclerView.LayoutManager layoutManager = messageList.getLayoutManager();
      LinearLayoutManager manager = layoutManager instanceof LinearLayoutManager
          ? (LinearLayoutManager) layoutManager : null;
      if (manager != null) {
        manager.setStackFromEnd(true);
      }
    }
  }
}
