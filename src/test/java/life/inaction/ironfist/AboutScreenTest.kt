/*
 * Drives AboutActivity through Robolectric: the version text and its tap counter, the more-apps
 * link, the feedback button that depends on an install token, and the toolbar's back button. Each
 * test builds its own activity, and resetStatics runs after every test, since one of them writes
 * the install token through Inaction.preference.
 */
package life.inaction.ironfist

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import life.inaction.ironfist.ui.about.AboutActivity
import life.inaction.sdk.Inaction
import life.inaction.sdk.ui.feedback.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    @After
    fun tearDown() = resetStatics()

    private fun launch() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun versionTextAndThreeQuickTapsShowTheVersionCode() {
        val activity = launch()
        val version = activity.findViewById<TextView>(R.id.appVersionText)
        assertEquals("Version 1.3.0", version.text)
        version.performClick()
        version.performClick()
        // Two taps show no toast yet; the third shows the version code.
        assertNull(ShadowToast.getTextOfLatestToast())
        version.performClick()
        assertEquals("Version Code: 20", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moreAppsOpensTheDeveloperPageInACustomTab() {
        val activity = launch()
        activity.findViewById<View>(R.id.moreAppButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/developer?id=Inaction", intent.dataString)
        // This extra key marks the intent as a Custom Tabs launch, so the page opens in a custom
        // tab rather than a plain browser view.
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun feedbackButtonShowsOnlyWithAnInstallTokenAndOpensFeedback() {
        // With no install token the button is gone; the token is set before a second, fresh
        // activity is built.
        assertEquals(View.GONE, launch().findViewById<View>(R.id.feedbackButton).visibility)

        Inaction.preference.setInstallToken("token")
        val activity = launch()
        val button = activity.findViewById<View>(R.id.feedbackButton)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolbarBackClosesTheScreen() {
        val activity = launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
        // The ImageButton found in the toolbar is clicked as its navigation button, which finishes
        // the activity.
        find<android.widget.ImageButton>(toolbar)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
