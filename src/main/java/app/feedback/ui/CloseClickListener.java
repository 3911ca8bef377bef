/*
 * Finishes the activity it was built with on any click, ignoring which view was clicked.
 */
package app.feedback.ui;

import android.view.View;

import life.inaction.sdk.ui.feedback.FeedbackActivity;

public final class CloseClickListener implements View.OnClickListener {
  public final FeedbackActivity activity;

  public CloseClickListener(FeedbackActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View it) {
    this.activity.finish();
  }
}
