/*
 * A MutableLiveData that hands each value set through setValue to an observer at most once, so it
 * is not replayed when an observer becomes active again. setValue raises the shared pending flag,
 * and the wrapping observer installed by observe clears it atomically before forwarding.
 */
package app.common.live;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent<T> extends MutableLiveData<T> {
    /**
     * Consumed by the first wrapped observer that sees the value; with several observers,
     * compareAndSet lets only one of them receive it.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // Forwards a value only once per setValue(...) call.
        super.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(T value) {
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        // The flag must be raised before super.setValue, because that call dispatches to active
        // observers at once and they check the flag.
        this.pending.set(true);
        super.setValue(t);
    }
}
