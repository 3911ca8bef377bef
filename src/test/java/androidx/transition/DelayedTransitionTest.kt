/*
 * Checks through Robolectric that DelayedTransition ignores a root that was never laid out. For a
 * laid-out root, the start waits for the next pre-draw pass, where the transition is recorded in
 * the running map, played, and removed again when it ends.
 */
package androidx.transition

import android.app.Activity
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DelayedTransitionTest {
    @Test
    fun startsOnlyOnLaidOutRootsAtTheNextPreDraw() {
        // The running-transitions map is weakly held: keeping it here stops a GC from swapping it.
        val running = DelayedTransition.getRunningTransitions()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val detached = FrameLayout(activity)
        // This FrameLayout was never measured or laid out, so isLaidOut fails and the call returns
        // before touching sPendingTransitions.
        DelayedTransition.beginDelayedTransition(detached, null)
        assertFalse(DelayedTransition.sPendingTransitions.contains(detached))

        val root = FrameLayout(activity)
        activity.setContentView(root)
        // measure and layout make isLaidOut true; without them this root would be skipped as well.
        root.measure(0, 0)
        root.layout(0, 0, 100, 100)
        val events = mutableListOf<String>()
        DelayedTransition.beginDelayedTransition(root, Fade().addListener(object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) { events += "start" }
            override fun onTransitionEnd(transition: Transition) { events += "end" }
        }))
        assertTrue(DelayedTransition.sPendingTransitions.contains(root))
        // The root's list is only created in onPreDraw, so nothing is recorded yet.
        assertNull(running[root])
        assertEquals(emptyList<String>(), events)

        root.viewTreeObserver.dispatchOnPreDraw()
        assertFalse(DelayedTransition.sPendingTransitions.contains(root))
        // Nothing changed in the scene, so the transition ends at once and leaves the running list.
        assertEquals(listOf("start", "end"), events)
        // The list stays in the map, empty: onTransitionEnd removes the transition, not the root's
        // entry.
        assertEquals(0, running[root]!!.size)
    }
}
