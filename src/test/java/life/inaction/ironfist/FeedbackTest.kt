/*
 * Exercises the feedback part of the Inaction SDK under Robolectric, against a local
 * FeedbackApiServer stub that records each request as a triple of method and path, app token and
 * install token, and keeps the installs and threads the assertions read. Before each test the stub
 * starts, a system property points the SDK's API address at it, and the SDK is restarted so init
 * runs fresh. After each test the stub stops and statics are reset. The tests cover install
 * registration and version updates, opening the screen, the install-token requirement on calls,
 * the thread screen's rows, sending with its progress and failure dialogs, and the message mapper.
 */
package life.inaction.ironfist

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feedback.mapper.FeedbackMapper
import app.feedback.ui.FeedbackViewModel
import app.feedback.ui.NoInternetDialog
import app.feedback.ui.SendErrorDialog
import app.inaction.pref.InstallPreferences
import app.sdk.core.usecase.FeedbackRemote
import app.ui.base.DialogViewModelFactory
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import life.inaction.ironfist.stubs.FeedbackApiServer
import life.inaction.sdk.Inaction
import life.inaction.sdk.api.feedback.FeedbackThreadResponse
import life.inaction.sdk.api.feedback.SingleFeedbackResponse
import life.inaction.sdk.db.FeedbackMessage
import life.inaction.sdk.ui.feedback.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * App id passed to every init here; each recorded request asserted below carries it as the
     * triple's second element.
     */
    private val appToken = "YOUR_INACTION_APP_ID"
    /**
     * The port must match the one in the API address set in setUp, or the SDK would reach nothing.
     */
    private val server = FeedbackApiServer(18766)
    /**
     * A getter, so each use reads the shared preferences afresh; the SDK keeps "install token",
     * "install version" and "root feedback id" there, and the tests read those keys.
     */
    private val prefs get() = app().getSharedPreferences("Inaction", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // The app's own start already tried the default address; the SDK is started afresh against this server.
        server.start()
        // The property is set before restartSdk so that the restarted SDK is built against the
        // stub's address rather than the default one.
        System.setProperty("inaction.api.url", "http://127.0.0.1:18766/api/")
        restartSdk()
    }

    @After
    fun tearDown() {
        server.stop()
        // Puts back the default address from the comment in setUp, so the next test starts from
        // the same state as the app's own start.
        System.setProperty("inaction.api.url", "http://127.0.0.1:18765/api/")
        resetStatics()
    }

    /**
     * Reads under the server's lock because the stub appends from its own thread; toList returns a
     * snapshot, so later requests do not change what a test compares.
     */
    private fun requests() = synchronized(server) { server.requests.toList() }

    /**
     * Init returns before its background work ends; the wait holds until feedback is ready and the
     * stored install version is "1.3.0", the version the stub later records for the install.
     */
    private fun initAndWait() {
        Inaction.INSTANCE.init(app(), appToken)
        idleUntil { Inaction.INSTANCE.isFeedbackReady() && prefs.getString("install version", null) == "1.3.0" }
    }

    @Test
    fun initRegistersAFreshInstallAndUpdatesItOnANewVersion() {
        // Before any init there is no install token, so feedback is not ready.
        assertFalse(Inaction.INSTANCE.isFeedbackReady())
        initAndWait()
        val token = prefs.getString("install token", null)!!
        // A fresh install sends exactly one request, a POST with no install token yet.
        assertEquals(listOf(Triple("POST install", appToken, null)), requests())
        // The stub keys installs by the token it handed out, which must equal the token the SDK
        // stored.
        assertEquals(setOf(token), server.installs.keys)

        restartSdk()
        Inaction.INSTANCE.init(app(), appToken)
        // No condition can be awaited for a request that should not happen, so the sleep gives
        // background work time to send one before the count is checked.
        Thread.sleep(300)
        // Same stored version and an existing token: the restart sends nothing more.
        assertEquals(1, requests().size)

        // commit writes synchronously, so the restarted SDK sees the older version; the mismatch
        // makes init send a PUT carrying the stored token instead of registering again.
        prefs.edit().putString("install version", "1.2.0").commit()
        restartSdk()
        Inaction.INSTANCE.init(app(), appToken)
        idleUntil { prefs.getString("install version", null) == "1.3.0" }
        assertEquals(Triple("PUT install", appToken, token), requests().last())
        assertEquals("1.3.0", server.installs.getValue(token).appVersion)
    }

    @Test
    fun initWithMigrationStoresTheGivenTokenAndRootFirst() {
        restartSdk()
        // The token and root id are asserted right after the call, so initWithMigration must store
        // them before returning and before any network work.
        Inaction.INSTANCE.initWithMigration(app(), appToken, "old-token", 7)
        assertEquals("old-token", prefs.getString("install token", null))
        assertEquals(7, prefs.getInt("root feedback id", 0))
        idleUntil { requests().isNotEmpty() }
        // A migrated install is updated with PUT under the given token, never registered with
        // POST.
        assertEquals(listOf(Triple("PUT install", appToken, "old-token")), requests())
    }

    @Test
    fun feedbackIsReadyAndOpensOnlyWithAnInstallToken() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Without an install token openFeedback returns false and starts no activity.
        assertFalse(Inaction.INSTANCE.openFeedback(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
        initAndWait()
        assertTrue(Inaction.INSTANCE.openFeedback(activity))
        // After init the same call starts FeedbackActivity.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedbackCallsNeedTheInstallToken() {
        val api = Inaction.apiManager
        val dao = Inaction.repo.database.getFeedbackDao()
        // Sent straight through FeedbackRemote with no init, so no install token is stored;
        // runCatching turns the thrown exception into a value to inspect.
        val error = runCatching { runBlocking { FeedbackRemote(api.feedbackService(), dao, Inaction.preference).send("hi") } }.exceptionOrNull()
        // The interceptor's own IOException, not one that OkHttp wraps and rethrows on its thread.
        assertEquals("No install token", error?.message)
        // The failure happens before anything reaches the stub.
        assertEquals(emptyList<Any>(), requests())
    }

    /**
     * setup drives the activity through create, start and resume.
     */
    private fun launch() = Robolectric.buildActivity(FeedbackActivity::class.java).setup()

    private fun FeedbackActivity.list() = findViewById<RecyclerView>(R.id.messageList)

    /**
     * Reads only the row views the RecyclerView has attached, so rows that do not fit on screen
     * are missing from the list.
     */
    private fun FeedbackActivity.texts(id: Int) = (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Same attached-rows limit as texts, reading each row's view visibility instead.
     */
    private fun FeedbackActivity.visibility(id: Int) = (0 until list().childCount).map { list().getChildAt(it).findViewById<View>(id).visibility }

    @Test
    @Config(qualifiers = "h1200dp")
    fun screenShowsTheWelcomeThenTheServerThreadWithDatesAvatarsAndSpacers() {
        initAndWait()
        // A user sends from the screen, so its view model has stored the welcome first; rows are not rebound when one is inserted before them.
        DialogViewModelFactory().create(FeedbackViewModel::class.java)
        // Waits for the view model's welcome message to reach the database before the user message
        // is sent after it.
        idleUntil { runBlocking { Inaction.repo.database.getFeedbackDao().loadMessages() }.isNotEmpty() }
        // The first send opens the thread on the stub and stores its root id, which the replies
        // below are attached to.
        runBlocking { FeedbackRemote(Inaction.apiManager.feedbackService(), Inaction.repo.database.getFeedbackDao(), Inaction.preference).send("The tile does nothing") }
        val root = prefs.getInt("root feedback id", 0)
        val now = Calendar.getInstance()
        // Noon on day 1 of this year, or day 2 when today is day 1, so the date is never today but
        // stays in the current year; on 1 January it becomes 2 January, 12:00.
        val thisYear = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_YEAR, if (now.get(Calendar.DAY_OF_YEAR) == 1) 2 else 1); set(Calendar.HOUR_OF_DAY, 12) }
        val lastYear = (thisYear.clone() as Calendar).apply { add(Calendar.YEAR, -1) }
        // Replies are added under the lock because the stub's thread reads them while serving the
        // fetch.
        synchronized(server) {
            server.reply(root, "Fixed today", "Sam", now.time)
            server.reply(root, "Earlier this year", "Sam", thisYear.time)
            server.reply(root, "Last year", "Sam", lastYear.time)
        }

        val controller = launch()
        val activity = controller.get()
        idleUntil { activity.texts(R.id.contentText).size == 5 }
        // Rows come in insertion order: the local welcome, the user's opening message, then the
        // replies in the order the stub received them.
        assertEquals(listOf(app().getString(R.string.inaction_welcome_message), "The tile does nothing", "Fixed today", "Earlier this year", "Last year"),
            activity.texts(R.id.contentText))
        val locale = Locale.getDefault()
        // Today's reply shows the time only, an earlier date this year adds month and day, and an
        // older one adds the year; drop(2) skips the welcome and the opening message.
        assertEquals(listOf(SimpleDateFormat("HH:mm", locale).format(now.time), SimpleDateFormat("MMM d, HH:mm", locale).format(thisYear.time),
            SimpleDateFormat("MMM d, yyyy, HH:mm", locale).format(lastYear.time)), activity.texts(R.id.dateText).drop(2))
        // The expected pattern keeps the avatar on the first reply and leaves the two replies
        // after it INVISIBLE, which keeps their space, not GONE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE), activity.visibility(R.id.userImage))
        // A spacer shows on the two rows where the sender changes after the first row, and is gone
        // on the first row and on the consecutive replies.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), activity.visibility(R.id.space))

        // Within a minute, coming back does not fetch again.
        synchronized(server) { server.reply(root, "Not fetched yet", "Sam") }
        // Pausing and resuming goes through the screen's resume path again, where a fetch would
        // start.
        controller.pause().resume()
        Thread.sleep(300)
        // The sleep lets a fetch start on a background thread, and idling lets its result reach
        // the main thread before counting.
        idleFor(10)
        // Only the launch fetched the thread; the reply added above stays unfetched.
        assertEquals(1, requests().count { it.first == "GET feedback/$root" })
        // Five rows still, so "Not fetched yet" never appeared.
        assertEquals(5, activity.list().adapter!!.itemCount)
    }

    @Test
    fun sendingShowsProgressThenTheMessageAndClearsTheBox() {
        initAndWait()
        val activity = launch().get()
        // One item means only the welcome is shown, so the screen is ready before typing.
        idleUntil { activity.list().adapter?.itemCount == 1 }
        val input = find<TextInputEditText>(activity.window.decorView)!!
        val send = activity.findViewById<Button>(R.id.sendButton)
        val progress = find<ProgressBar>(activity.window.decorView)!!
        // The send button starts disabled because the box is empty.
        assertFalse(send.isEnabled)

        input.setText("The tile does nothing")
        // Data binding applies changes lazily; executing pending bindings makes the enabled state
        // follow the new text before it is checked.
        activity.mBinding.executePendingBindings()
        assertTrue(send.isEnabled)
        send.performClick()
        activity.mBinding.executePendingBindings()
        // While sending, the progress bar replaces the button and both the button and the box are
        // disabled, so a second send cannot start.
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(View.INVISIBLE, send.visibility)
        assertFalse(send.isEnabled || input.isEnabled)

        // Success both lists the message and empties the box; both conditions are awaited because
        // they may land in separate frames.
        idleUntil { activity.texts(R.id.contentText).contains("The tile does nothing") && input.text.toString() == "" }
        activity.mBinding.executePendingBindings()
        assertEquals(View.GONE, progress.visibility)
        val root = prefs.getInt("root feedback id", 0)
        // The first send becomes the thread's opening message.
        assertEquals("The tile does nothing", server.threads.getValue(root).opening.content)

        input.setText("Still nothing")
        activity.mBinding.executePendingBindings()
        send.performClick()
        idleUntil { activity.texts(R.id.contentText).contains("Still nothing") }
        // A later send is appended to the same thread's conversation instead of opening a new
        // thread.
        assertEquals(listOf("Still nothing"), server.threads.getValue(root).conversation.map { it.content })
        // Every feedback call carried the stored install token as the triple's third element.
        assertTrue(requests().filter { it.first.contains("feedback") }.all { it.third == prefs.getString("install token", null) })
    }

    @Test
    fun sendFailuresShowTheNoInternetOrTheSendErrorDialog() {
        initAndWait()
        val token = prefs.getString("install token", null)!!
        // With the stub stopped every send fails, and the connectivity state set below decides
        // which dialog shows.
        server.stop()
        val activity = launch().get()
        val input = find<TextInputEditText>(activity.window.decorView)!!
        val connectivity = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // No active network, so the failure is reported with the no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        input.setText("Hello")
        activity.mBinding.executePendingBindings()
        activity.findViewById<Button>(R.id.sendButton).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is NoInternetDialog }
        assertEquals("No internet", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleText).text)
        ShadowDialog.getLatestDialog().dismiss()

        // A connected Wi-Fi network with the internet capability turns the same failure into the
        // send-error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        activity.findViewById<Button>(R.id.sendButton).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is SendErrorDialog }
        // A failed send keeps the typed text in the box.
        assertEquals("Hello", input.text.toString())
        // The primary button opens a chooser around a mailto SENDTO intent whose body is the email
        // template filled with the install token and the message.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.primaryButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto", email.data!!.scheme)
        assertEquals("support@mail.example", email.data!!.schemeSpecificPart)
        assertEquals(app().getString(R.string.inaction_email_template, token, "Hello"), email.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun mapperPutsTheOpeningMessageFirstAndFailureEventsHaveNoNulls() {
        // Constructor arguments follow the order the expected FeedbackMessage values show: id,
        // content, a number, sender name and a timestamp string.
        val reply = SingleFeedbackResponse(9, "Fixed", 1, "Sam", "2026-01-02T00:00:00Z")
        assertEquals(
            listOf(FeedbackMessage(3, "Broken", 0, null, "2026-01-01T00:00:00Z"), FeedbackMessage(9, "Fixed", 1, "Sam", "2026-01-02T00:00:00Z")),
            FeedbackMapper.toFeedbackMessages(FeedbackThreadResponse(3, "Broken", 0, listOf(reply), "2026-01-01T00:00:00Z"))
        )

        val viewModel = DialogViewModelFactory().create(FeedbackViewModel::class.java)
        // A null message and no stored token both come out as empty strings in the failure event.
        viewModel.messageInput.value = null
        assertEquals(FeedbackViewModel.FeedbackEvent.SendErrorEvent("", ""), FeedbackViewModel.createFailureEvent(viewModel))
        Inaction.preference.setInstallToken("token")
        viewModel.messageInput.value = "Hello"
        // Once both are set, the event carries the stored token and the current input unchanged.
        assertEquals(FeedbackViewModel.FeedbackEvent.SendErrorEvent("token", "Hello"), FeedbackViewModel.createFailureEvent(viewModel))
    }
}
