/*
 * Turns view model events into dialogs on the activity. The shared NoInternetEvent shows
 * NoInternetDialog, a SendErrorEvent shows SendErrorDialog with its install token and message, and
 * any other event shows nothing.
 */
package app.feedback.ui;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.feedback.ui.FeedbackViewModel.FeedbackEvent;
import app.feedback.ui.FeedbackViewModel.FeedbackEvent.NoInternetEvent;
import app.feedback.ui.FeedbackViewModel.FeedbackEvent.SendErrorEvent;

import life.inaction.sdk.ui.feedback.FeedbackActivity;

public final class SendResultObserver<T> implements Observer {
  public final FeedbackActivity activity;

  public SendResultObserver(FeedbackActivity activity) {
    this.activity = activity;
  }

  @Override public void onChanged(Object o) {
    final FeedbackEvent event = (FeedbackEvent) o;
    if (Objects.equals(event, NoInternetEvent.INSTANCE)) {
      new NoInternetDialog(activity).show();
    } else if (event instanceof SendErrorEvent) {
      // The activity is the dialog's context and also the context that starts the email chooser.
      new SendErrorDialog(activity, ((SendErrorEvent) event).installToken, ((SendErrorEvent) event).message).show();
    }
  }
}
