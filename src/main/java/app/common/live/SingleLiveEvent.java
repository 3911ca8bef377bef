package app.common.live;

import android.util.Log;

import androidx.lifecycle.a0;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

import f.c0.c.l;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent<T> extends z<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void g(r owner, final a0<? super T> observer) {
        l.e(owner, "owner");
        l.e(observer, "observer");
        // Several observers may register, but whichever is called first clears the pending flag,
        // so only one receives each value.
        if (f()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // Forwards a value only once per m(...) call.
        super.g(owner, new a0<T>() {
            @Override
            public final void c(T value) {
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.c(value);
                }
            }
        });
    }

    @Override
    public void m(T t) {
        // The flag is set before the value is passed on so the wrapping observer sees it as
        // pending.
        this.pending.set(true);
        super.m(t);
    }
}
