/*
 * Tells DiffUtil how the adapter's current list differs from an incoming one: two rows are the
 * same item when their ids match, and unchanged when the messages are equal.
 */
package app.feedback.ui;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import life.inaction.sdk.db.FeedbackMessage;

public final class MessageDiffCallback extends DiffUtil.Callback {
  public final FeedbackAdapter adapter;
  public final List<FeedbackMessage> newMessages;

  public MessageDiffCallback(FeedbackAdapter adapter, List<FeedbackMessage> newMessages) {
    super();
    this.adapter = adapter;
    this.newMessages = newMessages;
  }

  @Override
  public int getOldListSize() {
    // The old list is read from the adapter on every call, not kept here, so adapter.messages must
    // not be replaced until the diff is computed.
    return adapter.messages.size();
  }

  @Override
  public int getNewListSize() {
    return newMessages.size();
  }

  @Override
  public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
    FeedbackMessage oldMessage = adapter.messages.get(oldItemPosition);
    FeedbackMessage newMessage = newMessages.get(newItemPosition);
    return oldMessage.getId() == newMessage.getId();
  }

  @Override
  public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
    FeedbackMessage oldMessage = adapter.messages.get(oldItemPosition);
    FeedbackMessage newMessage = newMessages.get(newItemPosition);
    // Every field counts, so a stored message whose text or state changed is rebound.
    return oldMessage.equals(newMessage);
  }
}
