/*
 * Shows the feedback conversation. onCreate binds the layout to a FeedbackViewModel obtained
 * through DialogViewModelFactory and builds the adapter with a DateUtil for the current locale. It
 * then subscribes observers to the view model's messages and events. onResume starts a background
 * refresh, throttled by state kept on the view model, so the throttle outlives activity
 * recreation. Views are looked up through a lazily created id cache.
 */
package life.inaction.sdk.ui.feedback;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.inaction.ui.FeedbackBindingBase;
import app.sdk.core.util.DateUtil;
import app.ui.base.DialogViewModelFactory;
import app.feedback.ui.AutoScrollObserver;
import app.feedback.ui.CloseClickListener;
import app.feedback.ui.FeedbackAdapter;
import app.feedback.ui.FeedbackMessagesObserver;
import app.feedback.ui.FeedbackViewModel;
import app.feedback.ui.SendResultObserver;
import app.feedback.ui.TryToRefreshJob;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.HashMap;
import java.util.Locale;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import life.inaction.sdk.R;

public final class FeedbackActivity extends AppCompatActivity {

    public FeedbackBindingBase mBinding;
    public FeedbackViewModel mVm;
    public FeedbackAdapter mAdapter;
    /**
     * Created on first use by findCachedViewById.
     */
    public HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.inaction_activity_feedback);
        // A provider scoped to this activity returns the same view model across configuration
        // changes. That is what preserves hasLoaded and lastUpdate between resumes.
        mVm = new ViewModelProvider(this, new DialogViewModelFactory()).get(FeedbackViewModel.class);
        mBinding.setViewModel(mVm);
        // Without a lifecycle owner, LiveData expressions in the layout would not update the
        // views.
        mBinding.setLifecycleOwner(this);

        ((MaterialToolbar) findCachedViewById(R.id.toolBar)).setNavigationOnClickListener(new CloseClickListener(this));

        Resources resources = getResources();
        // Takes the highest-priority locale from the configuration, so dates in the list are
        // formatted for it.
        Locale locale = ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
        mAdapter = new FeedbackAdapter(new DateUtil(locale));

        RecyclerView messageList = (RecyclerView) findCachedViewById(R.id.messageList);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter.registerAdapterDataObserver(new AutoScrollObserver(this));

        // Observers bound to this lifecycle stop receiving updates when the activity is destroyed.
        mVm.messages.observe(this, new FeedbackMessagesObserver<>(this));
        mVm.events.observe(this, new SendResultObserver<>(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh at most once per minute while no refresh is running
        if (!mVm.hasLoaded && System.currentTimeMillis() - mVm.lastUpdate >= DateUtils.MINUTE_IN_MILLIS) {
            // hasLoaded is set before launching, so another resume cannot start a second job. For
            // example, with the last refresh at time t, a resume at t+30s is skipped and a resume
            // at t+60s refreshes, provided hasLoaded has been cleared again.
            mVm.hasLoaded = true;
            mVm.lastUpdate = System.currentTimeMillis();
            // The job runs on the Default dispatcher within viewModelScope. It is cancelled when
            // the view model is cleared, not when this activity instance is destroyed.
            BuildersKt.launch(ViewModelKt.getViewModelScope(mVm), Dispatchers.getDefault(), CoroutineStart.DEFAULT, (scope, continuation) -> new TryToRefreshJob(mVm).invoke(continuation));
        }
    }

    /**
     * Static accessor that lets other classes reach the adapter of a given activity.
     */
    public static final FeedbackAdapter getAdapter(FeedbackActivity activity) {
        return activity.mAdapter;
    }

    // Looks up a view by id, caching the result
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A missing id still stores null. Because a null hit looks like a miss, the next call
        // searches the view hierarchy again.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
