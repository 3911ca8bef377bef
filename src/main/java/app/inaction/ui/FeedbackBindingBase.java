/*
 * Base type for the feedback screen's data binding. It keeps the message input, send button and
 * progress bar that the subclass updates, plus the view model field that setViewModel fills. The
 * app bar, divider, message list and toolbar are taken by the constructor but not kept.
 */
package app.inaction.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.ui.FeedbackViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public abstract class FeedbackBindingBase extends ViewDataBinding {
  public final TextInputEditText messageInput;
  public final AppCompatButton sendButton;
  public final ProgressBar progressBar;

  public FeedbackViewModel viewModel;

  public FeedbackBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        AppBarLayout appBarLayout, View dividerView, TextInputEditText messageInput,
        RecyclerView messageList, AppCompatButton sendButton, ProgressBar progressBar,
        MaterialToolbar toolBar) {
    // _localFieldCount is the number of observable slots the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.messageInput = messageInput;
    this.sendButton = sendButton;
    this.progressBar = progressBar;
  }

  public abstract void setViewModel(FeedbackViewModel viewModel);
}
