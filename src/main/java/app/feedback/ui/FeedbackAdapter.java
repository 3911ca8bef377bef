/*
 * Renders the feedback conversation: each message becomes a row whose layout depends on whether it
 * came from the manager, showing its text, a date shortened relative to now, and an avatar only
 * where the sender changes. The public messages field starts empty and is replaced from outside.
 * Item count, view types and binding all read it directly, so it must hold the new list before
 * change notifications are dispatched.
 */
package app.feedback.ui;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sdk.core.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.android.extensions.LayoutContainer;

import life.inaction.sdk.R;
import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.MessageViewHolder> {

  public final DateUtil mDateUtil;
  public List<FeedbackMessage> messages;

  public FeedbackAdapter(DateUtil mDateUtil) {
    super();
    this.mDateUtil = mDateUtil;
    messages = CollectionsKt.emptyList();
  }

  /**
   * 1 marks a manager message and 0 any other; onCreateViewHolder picks the layout by this value.
   */
  @Override
  public int getItemViewType(int position) {
    return messages.get(position).fromManager() ? 1 : 0;
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  @Override
  public void onBindViewHolder(MessageViewHolder holder, int position) {
    FeedbackMessage message = messages.get(position);
    TextView contentText = holder.itemView.findViewById(R.id.contentText);
    contentText.setText(message.getContent());

    TextView dateText = holder.itemView.findViewById(R.id.dateText);
    DateUtil dateUtil = mDateUtil;
    String createdAt = message.getCreatedAt();
    Date date = null;
    try {
      // Parses with the server format; on failure date stays null.
      date = dateUtil.mServerDateFormat.parse(createdAt);
    } catch (ParseException e) {
      // an unparsable date is shown as empty text
    }
    String formatted;
    if (date != null) {
      // Days and years are matched by formatting now and the message date with the same pattern
      // and comparing the strings, not by timestamp arithmetic.
      Date now = new Date(System.currentTimeMillis());
      // Same day: time only; same year: date without year; otherwise the full date
      if (dateUtil.mDayFormat.format(now).equals(dateUtil.mDayFormat.format(date))) {
        formatted = dateUtil.mDisplayDateFormatOnlyTime.format(date);
      } else if (dateUtil.mYearFormat.format(now).equals(dateUtil.mYearFormat.format(date))) {
        formatted = dateUtil.mDisplayDateFormat.format(date);
      } else {
        formatted = dateUtil.mDisplayDateFormatWithYear.format(date);
      }
    } else {
      formatted = "";
    }
    dateText.setText(formatted);

    FeedbackMessage previousMessage = position == 0 ? null : messages.get(position - 1);

    // The avatar is shown only where the sender changes
    boolean senderChanged;
    if (previousMessage != null) {
      // XOR is true exactly when one of the two messages is from the manager and the other is not.
      senderChanged = message.fromManager() ^ previousMessage.fromManager();
    } else {
      senderChanged = true;
    }

    ImageView userImage = holder.itemView.findViewById(R.id.userImage);
    // INVISIBLE keeps the avatar's space in the layout, unlike GONE.
    userImage.setVisibility(senderChanged ? View.VISIBLE : View.INVISIBLE);
    Space space = holder.itemView.findViewById(R.id.space);
    // For user, user, manager: row 0 shows the avatar without space, row 1 hides both, and row 2
    // shows both.
    space.setVisibility(!senderChanged || position == 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layoutId = viewType == 0
        ? R.layout.inaction_item_message
        : R.layout.inaction_item_message_developer;
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    MessageViewHolder viewHolder = new MessageViewHolder(view);
    // Only non-manager rows get their avatar tinted with the primary color.
    if (viewType == 0) {
      int color = ContextCompat.getColor(parent.getContext(), R.color.inaction_colorPrimary);
      ImageView userImage = viewHolder.itemView.findViewById(R.id.userImage);
      userImage.setImageTintList(ColorStateList.valueOf(color));
    }

    return viewHolder;
  }

  /**
   * The inflated row is both itemView and containerView, exposed through LayoutContainer.
   */
  public static final class MessageViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    public final View containerView;

    public MessageViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
      return containerView;
    }
  }
}
