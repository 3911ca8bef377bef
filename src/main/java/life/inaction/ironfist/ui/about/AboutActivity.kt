/*
 * Shows the about screen: it fills in the version label, shows the feedback button only when the
 * SDK reports it ready, and opens the store page in a custom tab. Three quick taps on the version
 * text show a toast with the version code. The two counter fields hold the tap state between
 * clicks. Closing uses a slide-out transition.
 */
package life.inaction.ironfist.ui.about

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import life.inaction.ironfist.R
import life.inaction.ironfist.ext.toast
import life.inaction.sdk.Inaction

class AboutActivity : AppCompatActivity() {

    /** 上一次点击时间 */
    private var lastClickTime: Long = 0
    /** 连续点击次数 */
    private var clickCount: Int = 0

    private fun setupVersionClick() {
        val versionText = findViewById<TextView>(R.id.appVersionText)
        versionText.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // A tap counts as quick only if it comes within 250 ms of the previous tap. The first
            // tap is never quick, because lastClickTime starts at 0.
            val doubleClick = (currentTime - lastClickTime) < 250 // 250ms
            lastClickTime = currentTime
            // Example: taps at t, t+200 and t+400 move clickCount to 1, 2 and 3, so the toast
            // shows. A pause of 250 ms or more resets the count to 1.
            if (doubleClick) {
                clickCount++
                // 连续快速点击三次后显示版本号，并重置计数
                if (clickCount >= 3) {
                    toast("Version Code: 20")
                    // Resetting lastClickTime to 0 makes the next tap start a new sequence.
                    lastClickTime = 0
                    clickCount = 0
                }
            } else {
                clickCount = 1
            }
        }
    }

    override fun finish() {
        // The transition is set after super.finish(), so the toolbar's navigation button, which
        // calls finish(), also gets this animation.
        super.finish()
        overridePendingTransition(R.anim.lighten, R.anim.slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setSupportActionBar(findViewById(R.id.toolBar))
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }

        val appVersionText = findViewById<TextView>(R.id.appVersionText)
        appVersionText.text = getString(R.string.app_version_template, "1.3.0")

        val feedbackButton = findViewById<Button>(R.id.feedbackButton)
        // Visibility is checked once in onCreate and is not refreshed while the screen stays open.
        feedbackButton.visibility = if (Inaction.INSTANCE.isFeedbackReady()) View.VISIBLE else View.GONE

        val moreAppButton = findViewById<AppCompatButton>(R.id.moreAppButton)
        moreAppButton.setOnClickListener {
            try {
                CustomTabsIntent.Builder().apply {
                    setToolbarColor(Color.WHITE)
                    setSecondaryToolbarColor(Color.GRAY)
                }.build().launchUrl(this@AboutActivity, Uri.parse("https://play.google.com/store/apps/developer?id=Inaction"))
            } catch (e: Exception) {
            }
        }

        feedbackButton.setOnClickListener {
            Inaction.INSTANCE.openFeedback(this)
        }

        setupVersionClick()
    }
}
