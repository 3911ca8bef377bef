/*
 * Operators that derive new LiveData from a source through MediatorLiveData, plus a forever
 * observer and a read-only view.
 */
package life.inaction.ironfist.ext

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

// An empty observer keeps the LiveData active without a lifecycle owner
fun <T> LiveData<T>.alwaysActive() = apply { observeForever { } }

fun <T> LiveData<T>.debounce(debounceMs: Long): LiveData<T> {
    return MediatorLiveData<T>().also { mediatorLiveData ->
        val handler = Handler(Looper.getMainLooper())
        // Reads the source's value when it fires, not the emitted one: with 300 ms, emissions at 0
        // and 100 ms give one update at 400 ms.
        val runnable = Runnable { mediatorLiveData.value = value }
        mediatorLiveData.addSource(this) {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, debounceMs)
        }
    }
}

fun <T> LiveData<T>.distinct(): LiveData<T> {
    return MediatorLiveData<T>().also { mediatorLiveData ->
        mediatorLiveData.addSource(this) {
            // Drops emissions equal to the last forwarded value, including a null sent before any
            // value.
            if (it != mediatorLiveData.value)
                mediatorLiveData.value = it
        }
    }
}

fun <T> MutableLiveData<T>.readOnly(): LiveData<T> {
    return this
}
