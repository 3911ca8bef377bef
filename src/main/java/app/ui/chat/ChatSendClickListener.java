package app.ui.chat;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0;

import app.inaction.ui.FeedbackBindingImpl;
import app.feedback.ui.FeedbackViewModel;
import app.feedback.ui.SendFeedbackJob;

import f.c0.c.l;

import kotlinx.coroutines.y0;

public final class ChatSendClickListener implements View.OnClickListener {
    public final Host host;

    public interface Host {
    }

    public ChatSendClickListener(Host host, int i) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        LiveData liveData;
        Host host = this.host;
        // host is cast to FeedbackBindingImpl, so any other Host implementation throws
        // ClassCastException here.
        FeedbackViewModel feedbackViewModel = ((FeedbackBindingImpl) host).viewModel;
        if (feedbackViewModel != null && (liveData = feedbackViewModel.messageInput) != null) {
            String newMessage = (String) liveData.d();
            l.e(newMessage, "newMessage");
            // Sending state is raised before the job is launched, so the UI can show it before the
            // send completes.
            feedbackViewModel.sendingState.m(Boolean.TRUE);
            kotlinx.coroutines.f_2.b(f0.a(feedbackViewModel), y0.b(), null, new SendFeedbackJob(feedbackViewModel, newMessage, null), 2, null);
        }
    }
}
