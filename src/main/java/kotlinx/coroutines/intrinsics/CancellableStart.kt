package kotlinx.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Dispatches the first resumption of this continuation in a cancellable way.
 * A failure while starting is reported to [fatalCompletion].
 */
internal fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    // A failure while dispatching the first step goes to fatalCompletion and is not thrown to the
    // caller.
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        fatalCompletion.resumeWith(Result.failure(e))
    }
}

/**
 * Creates a coroutine from this block and starts it in a cancellable way.
 * A failure while starting is reported to [completion].
 */
internal fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // Creating the coroutine unintercepted and then intercepting it makes even the first step
        // run through the context's dispatcher, with onCancellation attached to that start.
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
