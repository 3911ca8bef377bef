/*
 * Handles the send click in the feedback chat. It takes the current input text from the bound
 * FeedbackViewModel, marks the view model as sending, and launches SendFeedbackJob on the IO
 * dispatcher in viewModelScope, so the send is cancelled if the view model is cleared.
 */
package app.ui.chat;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import app.inaction.ui.FeedbackBindingImpl;
import app.feedback.ui.FeedbackViewModel;
import app.feedback.ui.SendFeedbackJob;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;


public final class ChatSendClickListener implements View.OnClickListener {
    public final Host host;

    public interface Host {
    }

    /**
     * The int argument is not stored.
     */
    public ChatSendClickListener(Host host, int i) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // The host must be a FeedbackBindingImpl; any other Host implementation makes this cast
        // throw ClassCastException.
        FeedbackViewModel feedbackViewModel = ((FeedbackBindingImpl) host).viewModel;
        // Nothing happens until a view model with an input field is bound.
        if (feedbackViewModel != null && feedbackViewModel.messageInput != null) {
            String newMessage = feedbackViewModel.messageInput.getValue();
            // An input holding null throws here, before anything is marked as sending.
            Intrinsics.checkNotNullParameter(newMessage, "newMessage");
            // setValue must run on the main thread, and click callbacks arrive there.
            feedbackViewModel.sendingState.setValue(Boolean.TRUE);
            BuildersKt.launch(ViewModelKt.getViewModelScope(feedbackViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new SendFeedbackJob(feedbackViewModel, newMessage).invoke(continuation));
        }
    }
}
