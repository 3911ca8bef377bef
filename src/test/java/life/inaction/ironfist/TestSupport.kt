package life.inaction.ironfist

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import life.inaction.sdk.Inaction
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [condition] holds; the app's work also runs on background threads. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

fun app(): IronFistApp = RuntimeEnvironment.getApplication() as IronFistApp

/** Koin and the SDK keep their state in statics, which outlive each test's Application. */
fun resetStatics() {
    stopKoin()
    restartSdk()
}

/** Lets the next Inaction.init run the SDK's set-up again, as a new process would. */
fun restartSdk() = Inaction::class.java.getDeclaredField("mIsInit").apply { isAccessible = true }.setBoolean(null, false)

/** The first view of type [T] under [root], depth first. */
inline fun <reified T : View> find(root: View): T? = views(root).filterIsInstance<T>().firstOrNull()

fun views(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
}

fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
