/*
 * Holds the feedback screen's state: stored messages as LiveData built from the DAO's flow, the
 * text being typed, a sending flag, and a stream of events for the screen to react to. Mutable
 * holders are also exposed under read-only LiveData types that point to the same objects. Building
 * the view model runs the local welcome use case. createFailureEvent turns the current input and
 * install token into an event that SendResultObserver shows as a dialog.
 */
package app.feedback.ui;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.feedback.db.FeedbackDao;
import app.common.live.SingleLiveEvent;
import app.inaction.pref.InstallPreferences;
import app.sdk.core.usecase.FeedbackRemote;
import app.sdk.core.usecase.FeedbackSyncer;
import app.sdk.core.usecase.TryAddLocalWelcomeFeedbackUseCase;
import app.sdk.core.util.NetworkUtil;

import java.util.List;
import java.util.Objects;

import life.inaction.sdk.db.FeedbackMessage;

public final class FeedbackViewModel extends ViewModel {

  public boolean hasLoaded;
  public long lastUpdate;

  public final FeedbackRemote sendFeedbackUseCase;
  public final FeedbackSyncer refreshFeedbackUseCase;
  public final InstallPreferences preference;
  public final NetworkUtil networkUtil;

  public final LiveData<List<FeedbackMessage>> messages;
  public final MutableLiveData<String> messageInput;
  public final MutableLiveData<Boolean> sendingState;

  public final LiveData<Boolean> isSending;

  public final SingleLiveEvent<FeedbackEvent> eventSource;
  public final LiveData<FeedbackEvent> events;

  public FeedbackViewModel(FeedbackRemote mSendFeedbackUseCase, FeedbackSyncer mRefreshFeedbackUseCase,
      TryAddLocalWelcomeFeedbackUseCase mTryAddLocalWelcomeFeedbackUseCase, FeedbackDao mFeedbackDao,
      InstallPreferences mPreference, NetworkUtil mNetworkUtil) {
    super();
    sendFeedbackUseCase = mSendFeedbackUseCase;
    refreshFeedbackUseCase = mRefreshFeedbackUseCase;
    preference = mPreference;
    networkUtil = mNetworkUtil;
    messages = FlowLiveDataConversions.asLiveData(mFeedbackDao.observeMessages());
    messageInput = new MutableLiveData<>("");
    sendingState = new MutableLiveData<>(Boolean.FALSE);
    // The same object as sendingState, typed as LiveData for readers; writes go through
    // sendingState.
    isSending = sendingState;
    eventSource = new SingleLiveEvent<>();
    events = eventSource;
    // Runs during construction, so the welcome use case is invoked once for each new view model
    // instance.
    mTryAddLocalWelcomeFeedbackUseCase.invoke();
  }

  /**
   * A null input or a null install token becomes an empty string, so an event built here never
   * carries null.
   */
  public static final FeedbackEvent.SendErrorEvent createFailureEvent(FeedbackViewModel viewModel) {
    String input = viewModel.messageInput.getValue();
    String message = input == null ? "" : input;
    String token = viewModel.preference.getInstallToken();
    String installToken = token != null ? token : "";
    return new FeedbackEvent.SendErrorEvent(installToken, message);
  }

  public abstract static class FeedbackEvent {
    public FeedbackEvent() {}

    public static final class NoInternetEvent extends FeedbackEvent {
      /**
       * SendResultObserver matches events against this shared instance with Objects.equals. Since
       * equals is not overridden, only INSTANCE itself matches.
       */
      public static final NoInternetEvent INSTANCE = new NoInternetEvent();

      public NoInternetEvent() {
        super();
      }
    }

    public static final class SendErrorEvent extends FeedbackEvent {
      public final String installToken;
      public final String message;

      public SendErrorEvent(String installToken, String message) {
        super();
        this.installToken = installToken;
        this.message = message;
      }

      @Override
      public boolean equals(Object o) {
        if (this != o) {
          if (o instanceof SendErrorEvent) {
            SendErrorEvent other = (SendErrorEvent) o;
            if (Objects.equals(installToken, other.installToken) && Objects.equals(message, other.message)) {
              return true;
            }
          }
          return false;
        }
        return true;
      }

      /**
       * Combines both fields as 31 times the token hash plus the message hash, with null counting
       * as 0, consistent with equals.
       */
      @Override
      public int hashCode() {
        String token = installToken;
        int result = (token != null ? token.hashCode() : 0) * 31;
        String text = message;
        return result + (text != null ? text.hashCode() : 0);
      }

      @Override
      public String toString() {
        return "UnknownExceptionEvent(installToken=" + installToken + ", message=" + message + ")";
      }
    }
  }
}
