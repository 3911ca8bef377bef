/*
 * A ViewModelProvider factory that supports only FeedbackViewModel and builds it from the Inaction
 * singleton's API manager, database, preferences and context. FeedbackRemote and FeedbackSyncer
 * receive the same feedback service, DAO and preferences. The welcome-message use case gets a
 * DateUtil set to the first locale of the current configuration. create throws a RuntimeException
 * for any other class.
 */
package app.ui.base;

import android.content.res.Resources;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.feedback.db.FeedbackDao;
import app.sdk.core.util.DateUtil;
import app.sdk.core.util.NetworkUtil;
import app.sdk.core.usecase.TryAddLocalWelcomeFeedbackUseCase;
import app.sdk.core.usecase.FeedbackRemote;
import app.sdk.core.usecase.FeedbackSyncer;
import app.feedback.ui.FeedbackViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import life.inaction.sdk.Inaction;

public final class DialogViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Matches the exact class only, so a subclass of FeedbackViewModel is rejected as well.
        if (Intrinsics.areEqual(modelClass, FeedbackViewModel.class)) {
            Inaction inaction = Inaction.INSTANCE;
            FeedbackRemote feedbackRemote = new FeedbackRemote(inaction.getApiManager().feedbackService(), inaction.getRepo().database.getFeedbackDao(), inaction.getPreference());
            FeedbackSyncer feedbackSyncer = new FeedbackSyncer(inaction.getApiManager().feedbackService(), inaction.getRepo().database.getFeedbackDao(), inaction.getPreference());
            FeedbackDao feedbackDao = inaction.getRepo().database.getFeedbackDao();
            Resources resources = inaction.getContext().getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "Inaction.context.resources");
            // Index 0 is the highest-priority locale in the current configuration.
            Locale locale = androidx.core.os.ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
            Intrinsics.checkNotNullExpressionValue(locale, "ConfigurationCompat.getL\u2026sources.configuration)[0]");
            TryAddLocalWelcomeFeedbackUseCase tryAddLocalWelcome = new TryAddLocalWelcomeFeedbackUseCase(feedbackDao, new DateUtil(locale), inaction.getContext());
            // The unchecked cast holds because modelClass was just found to be exactly
            // FeedbackViewModel.
            return (T) new FeedbackViewModel(feedbackRemote, feedbackSyncer, tryAddLocalWelcome, inaction.getRepo().database.getFeedbackDao(), inaction.getPreference(), new NetworkUtil(inaction.getContext()));
        }
        throw new RuntimeException(modelClass + " factory is not implemented");
    }
}
