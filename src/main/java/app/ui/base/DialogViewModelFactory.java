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

/**
 * Builds only FeedbackViewModel; any other class throws an exception naming the requested class.
 */
public final class DialogViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        if (Intrinsics.areEqual(modelClass, FeedbackViewModel.class)) {
            Inaction inaction = Inaction.INSTANCE;
            FeedbackRemote feedbackRemote = new FeedbackRemote(inaction.getApiManager$inaction_release().feedbackService(), inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release());
            FeedbackSyncer feedbackSyncer = new FeedbackSyncer(inaction.getApiManager$inaction_release().feedbackService(), inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release());
            FeedbackDao localizerDao = inaction.getRepo$inaction_release().database.getFeedbackDao();
            Resources resources = inaction.getContext$inaction_release().getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "Inaction.context.resources");
            // Takes the first entry of the configuration's locale list once, at creation; a later
            // locale change does not reach this instance.
            Locale locale = androidx.core.os.ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
            Intrinsics.checkNotNullExpressionValue(locale, "ConfigurationCompat.getL\u2026sources.configuration)[0]");
            TryAddLocalWelcomeFeedbackUseCase feedbackLocalizer = new TryAddLocalWelcomeFeedbackUseCase(localizerDao, new DateUtil(locale), inaction.getContext$inaction_release());
            return (T) new FeedbackViewModel(feedbackRemote, feedbackSyncer, feedbackLocalizer, inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release(), new NetworkUtil(inaction.getContext$inaction_release()));
        }
        throw new RuntimeException(modelClass + " factory is not implemented");
    }
}
