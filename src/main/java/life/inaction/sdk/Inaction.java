/*
 * Holds shared static state and the setup entry points. init and initWithMigration both run
 * privateInit, which on its first successful call stores the application context and builds one
 * InstallPreferences, an ApiClient configured from it and a DatabaseHolder; it then commits the
 * app token, and later calls skip all of this. Each entry point then runs a new
 * InstallVersionChecker with those objects. Getters and internal reads throw an
 * uninitialized-property exception while a field is still null, so init must come first.
 * openFeedback starts FeedbackActivity only once a non-empty install token is stored.
 */
package life.inaction.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import app.inaction.api.ApiClient;
import app.network.install.InstallService;
import app.config.NetworkConfig;
import app.sdk.core.db.DatabaseHolder;
import app.inaction.pref.InstallPreferences;
import app.inaction.task.InstallVersionChecker;

import kotlin.jvm.internal.Intrinsics;

import life.inaction.sdk.ui.feedback.FeedbackActivity;

@Keep
public final class Inaction {
    /**
     * All state is static, so INSTANCE.apiManager and Inaction.apiManager name the same field; the
     * same holds for context, preference and repo.
     */
    public static ApiClient apiManager;
    public static Context context;
    /**
     * Guards privateInit. It is set only after the app token has been committed, so a call that
     * throws before that point leaves it false and a later init repeats the whole setup.
     */
    private static boolean mIsInit = false;
    public static InstallPreferences preference;
    public static DatabaseHolder repo;
    public final static Inaction INSTANCE = new Inaction();

    /**
     * Once the field is set, the getter returns it. Before that it never returns normally, because
     * throwUninitializedPropertyAccessException throws.
     */
    public final ApiClient getApiManager() {
        ApiClient client = apiManager;
        if (client != null) {
            return client;
        }
        Intrinsics.throwUninitializedPropertyAccessException("apiManager");
        throw null;
    }

    public final Context getContext() {
        Context context = INSTANCE.context;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final InstallPreferences getPreference() {
        InstallPreferences preference = INSTANCE.preference;
        if (preference != null) {
            return preference;
        }
        Intrinsics.throwUninitializedPropertyAccessException("preference");
        throw null;
    }

    public final DatabaseHolder getRepo() {
        DatabaseHolder repo = INSTANCE.repo;
        if (repo != null) {
            return repo;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repo");
        throw null;
    }

    public final void setApiManager(ApiClient apiManager) {
        // A null argument throws in checkNotNullParameter before the field is touched, so these
        // setters never store null.
        Intrinsics.checkNotNullParameter(apiManager, "<set-?>");
        Inaction.apiManager = apiManager;
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        Inaction.context = context;
    }

    public final void setPreference(InstallPreferences preference) {
        Intrinsics.checkNotNullParameter(preference, "<set-?>");
        Inaction.preference = preference;
    }

    public final void setRepo(DatabaseHolder repo) {
        Intrinsics.checkNotNullParameter(repo, "<set-?>");
        Inaction.repo = repo;
    }

    /**
     * Runs the normal setup, then seeds carried-over values before the version check starts. A
     * non-null installToken replaces the stored one, and a non-null rootFeedbackId is saved under
     * "root feedback id". A non-empty installToken here is what later makes isFeedbackReady return
     * true.
     */
    public final void initWithMigration(Context context, String appToken, String installToken, Integer rootFeedbackId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appToken, "appToken");
        // privateInit must run first, because the branches below read preference, which
        // privateInit creates. If setup has already run, privateInit returns at once: the existing
        // objects are reused and this appToken is not stored.
        privateInit(context, appToken);
        if (installToken != null) {
            InstallPreferences preference = INSTANCE.preference;
            if (preference != null) {
                preference.setInstallToken(installToken);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("preference");
                throw null;
            }
        }
        if (rootFeedbackId != null) {
            int intValue = rootFeedbackId.intValue();
            InstallPreferences preference2 = INSTANCE.preference;
            if (preference2 != null) {
                SharedPreferences mPreference = preference2.sharedPreferences;
                Intrinsics.checkNotNullExpressionValue(mPreference, "mPreference");
                SharedPreferences.Editor editor = mPreference.edit();
                Intrinsics.checkNotNullExpressionValue(editor, "editor");
                editor.putInt("root feedback id", intValue);
                // apply queues the write to disk asynchronously, unlike the commit used for the
                // app token in privateInit.
                editor.apply();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("preference");
                throw null;
            }
        }
        // These checks throw only while a field is still null. After a completed privateInit, all
        // three are set.
        Context context2 = INSTANCE.context;
        if (context2 != null) {
            ApiClient apiManager = INSTANCE.apiManager;
            if (apiManager != null) {
                InstallService installService = apiManager.installService();
                InstallPreferences preference3 = INSTANCE.preference;
                if (preference3 != null) {
                    // A new checker is built on every call, from the application context, the
                    // install service obtained from apiManager, and the shared InstallPreferences.
                    new InstallVersionChecker(context2,
                            installService,
                            preference3).checkVersion();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("preference");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("apiManager");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }

    }

    private final void privateInit(Context context, String token) {
        if (mIsInit) {
            return;
        }
        // The application context is stored rather than the context passed in, so an activity
        // given by the caller is not held by this static field.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        INSTANCE.context = applicationContext;
        Context context2 = INSTANCE.context;
        if (context2 != null) {
            // Order matters here: preference is built first because NetworkConfig, and through it
            // apiManager, receives this same InstallPreferences object.
            InstallPreferences installPreferences = new InstallPreferences(context2);
            Inaction.preference = installPreferences;
            Inaction.apiManager = new ApiClient(new NetworkConfig(installPreferences));
            Context context3 = Inaction.context;
            if (context3 != null) {
                Inaction.repo = new DatabaseHolder(context3);
                InstallPreferences preference = INSTANCE.preference;
                if (preference == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preference");
                    throw null;
                }
                // Both public callers already null-check appToken. A null token reaching this
                // point throws after the objects above are assigned, and mIsInit stays false.
                Intrinsics.checkNotNullParameter(token, "token");
                SharedPreferences mPreference = preference.sharedPreferences;
                Intrinsics.checkNotNullExpressionValue(mPreference, "mPreference");
                SharedPreferences.Editor editor = mPreference.edit();
                Intrinsics.checkNotNullExpressionValue(editor, "editor");
                editor.putString("app token", token);
                // commit writes synchronously, so the app token is persisted before mIsInit
                // becomes true and before init goes on to the version check.
                editor.commit();
                mIsInit = true;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
    }

    /**
     * Plain setup: the same privateInit and version check as initWithMigration, without seeding an
     * install token or a root feedback id.
     */
    public final void init(Context context, String appToken) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appToken, "appToken");
        privateInit(context, appToken);
        Context context2 = INSTANCE.context;
        if (context2 != null) {
            ApiClient apiManager = INSTANCE.apiManager;
            if (apiManager != null) {
                InstallService installService = apiManager.installService();
                InstallPreferences preference = INSTANCE.preference;
                if (preference != null) {
                    new InstallVersionChecker(context2,
                            installService,
                            preference).checkVersion();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("preference");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("apiManager");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }

    }

    /**
     * Starts FeedbackActivity from the given context and returns true only when isFeedbackReady
     * holds; otherwise it returns false and starts nothing. Before init, isFeedbackReady throws
     * instead of returning.
     */
    public final boolean openFeedback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (isFeedbackReady()) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Ready means the stored install token is non-null with at least one character. A null or
     * zero-length token gives false.
     */
    public final boolean isFeedbackReady() {
        InstallPreferences preference = INSTANCE.preference;
        if (preference != null) {
            CharSequence installToken = preference.getInstallToken();
            if (installToken != null && installToken.length() != 0) {
                return true;
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("preference");
        throw null;
    }

    /**
     * Private, so INSTANCE is the only object of this class, even though every field it exposes is
     * static.
     */
    private Inaction() {
    }
}
