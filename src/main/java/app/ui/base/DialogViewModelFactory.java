package app.ui.base;

import android.content.res.Resources;

import androidx.lifecycle.e0;
import androidx.lifecycle.g0;

import app.feedback.db.FeedbackDao;
import app.sdk.core.locale.LocaleHolder;
import app.sdk.core.locale.ResourceProvider;
import app.sdk.core.sync.FeedbackLocalizer;
import app.sdk.core.sync.FeedbackRemote;
import app.sdk.core.sync.FeedbackSyncer;
import app.feedback.ui.FeedbackViewModel;

import f.c0.c.l;

import java.util.Locale;

import life.inaction.sdk.Inaction;

/**
 * Builds only FeedbackViewModel; any other class throws an exception naming the requested class.
 */
public final class DialogViewModelFactory implements g0.a {
    @Override
    public <T extends e0> T a(Class<T> modelClass) {
        l.e(modelClass, "modelClass");
        if (l.a(modelClass, FeedbackViewModel.class)) {
            Inaction inaction = Inaction.INSTANCE;
            FeedbackRemote feedbackRemote = new FeedbackRemote(inaction.getApiManager$inaction_release().getFeedbackService(), inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release());
            FeedbackSyncer feedbackSyncer = new FeedbackSyncer(inaction.getApiManager$inaction_release().getFeedbackService(), inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release());
            FeedbackDao localizerDao = inaction.getRepo$inaction_release().database.getFeedbackDao();
            Resources resources = inaction.getContext$inaction_release().getResources();
            l.d(resources, "Inaction.context.resources");
            // Takes the first entry of the configuration's locale list once, at creation; a later
            // locale change does not reach this instance.
            Locale locale = d.h.g.b_2.a(resources.getConfiguration()).c(0);
            l.d(locale, "ConfigurationCompat.getL\u2026sources.configuration)[0]");
            FeedbackLocalizer feedbackLocalizer = new FeedbackLocalizer(localizerDao, new LocaleHolder(locale), inaction.getContext$inaction_release());
            return (T) new FeedbackViewModel(feedbackRemote, feedbackSyncer, feedbackLocalizer, inaction.getRepo$inaction_release().database.getFeedbackDao(), inaction.getPreference$inaction_release(), new ResourceProvider(inaction.getContext$inaction_release()));
        }
        throw new RuntimeException(modelClass + " factory is not implemented");
    }
}
