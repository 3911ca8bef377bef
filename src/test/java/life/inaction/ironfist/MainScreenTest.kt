/*
 * Tests MainActivity's app list under Robolectric: the rows with their icons and rule spinners,
 * the show-all switch, the filter popup, the debounced search, the bulk rule menu items, the
 * first-launch reminder and the double-tap on the title. Sample apps are installed before each
 * test and statics are reset after it. rows() reduces the list to ordered pairs of app name and
 * spinner label, limited to the four sample names so other installed packages do not affect
 * comparisons, and awaitRows waits for an exact match. storedRules reads AppManager's appList
 * through Koin to see which rules were stored.
 */
package life.inaction.ironfist

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import life.inaction.ironfist.manager.AppManager
import life.inaction.ironfist.stubs.SampleApps
import life.inaction.ironfist.ui.main.MainActivity
import life.inaction.ironfist.ui.popup.StartReminderPopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * "Telephony Service" is left out of the default list and appears only when every app is shown
     * or it has a rule other than Allow.
     */
    private val samples = setOf("Browser", "Mail", "Maps", "Telephony Service")

    @Before
    fun setUp() = SampleApps.install(app())

    @After
    fun tearDown() = resetStatics()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.appListRecyclerView)

    /**
     * Takes the first attached row with that name; it throws when no such row is on screen.
     */
    private fun MainActivity.row(name: String): View =
        (0 until list().childCount).map { list().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameTextView).text == name }

    /** The sample apps on screen, each with the rule its spinner shows. */
    private fun MainActivity.rows() = (0 until list().childCount).map { list().getChildAt(it) }
        .map { it.findViewById<TextView>(R.id.nameTextView).text.toString() to it.findViewById<Spinner>(R.id.ruleSelector).selectedItem.toString() }
        .filter { it.first in samples }

    /**
     * Order counts, and calling it with no pairs waits for no sample row at all.
     */
    private fun MainActivity.awaitRows(vararg expected: Pair<String, String>) =
        idleUntil { rows() == expected.toList() }

    /**
     * In the positions used here, 1 shows Wi-Fi only and 2 shows Forbidden.
     */
    private fun MainActivity.setRule(name: String, position: Int) {
        row(name).findViewById<Spinner>(R.id.ruleSelector).setSelection(position)
        idleFor(10)
    }

    private fun MainActivity.emptyText() = findViewById<TextView>(R.id.emptyText)

    private fun MainActivity.search(keyword: String) {
        find<EditText>(window.decorView)!!.setText(keyword)
        // 350 ms outlasts the search debounce; the debounce test shows 100 ms is not enough.
        idleFor(350)
    }

    private fun MainActivity.chooseFilter(itemId: Int) {
        shadowOf(this).clickMenuItem(R.id.menu_filter)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener with the chosen item directly, as a tap on it would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idleFor(10)
    }

    /**
     * Pairs of package name and rule code; apps ruled Allow are absent, so the list starts empty.
     */
    private fun storedRules() = KoinContextHandler.get().get<AppManager>().appList.map { it.packageName to it.rule.code }

    @Test
    fun startShowsEachAppWithIconAndRuleSortedByName() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")
        // Icons load after the rows bind, so the test waits for the drawable.
        idleUntil { activity.row("Mail").findViewById<ImageView>(R.id.iconImageView).drawable != null }
    }

    @Test
    fun defaultListHidesSystemAppsWithoutLauncherUnlessRuledOrShowAll() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")

        // The switch turns on showing every app, which brings in the system app without a
        // launcher.
        find<SwitchCompat>(activity.window.decorView)!!.performClick()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow", "Telephony Service" to "Allow")
        activity.setRule("Telephony Service", 1)
        activity.finish()

        // The choice is saved: a new screen shows every app too, its switch on.
        val second = launch()
        // The switch state was saved, so a new screen starts with it on.
        assertTrue(find<SwitchCompat>(second.window.decorView)!!.isChecked)
        second.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow", "Telephony Service" to "Wi-Fi only")
        // A hidden system app that has a rule other than Allow stays in the default list.
        find<SwitchCompat>(second.window.decorView)!!.performClick()
        second.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow", "Telephony Service" to "Wi-Fi only")
    }

    @Test
    fun spinnerStoresTheRuleAndBindingStoresNothing() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")
        // Binding rows with their rule stores nothing.
        assertEquals(emptyList<Any>(), storedRules())

        activity.setRule("Mail", 2)
        // Only the spinner change stores a rule, with the code "forbidden".
        idleUntil { storedRules() == listOf("com.example.mail" to "forbidden") }
        activity.finish()
        launch().awaitRows("Browser" to "Allow", "Mail" to "Forbidden", "Maps" to "Allow")
    }

    @Test
    fun filterPopupShowsOnlyTheChosenRuleAndTintsItsIcon() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")
        activity.setRule("Mail", 2)
        activity.awaitRows("Browser" to "Allow", "Mail" to "Forbidden", "Maps" to "Allow")

        activity.chooseFilter(R.id.menu_filter_forbidden)
        activity.awaitRows("Mail" to "Forbidden")
        val icon = activity.findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.menu_filter).icon!!
        // An active filter tints the filter icon in the secondary colour; All puts it back to
        // white.
        assertEquals(activity.getColor(R.color.secondaryColor), tintOf(icon))
        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        // Reopening the popup shows the current filter checked.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.menu_filter_forbidden).isChecked)

        activity.chooseFilter(R.id.menu_filter_allow)
        activity.awaitRows("Browser" to "Allow", "Maps" to "Allow")
        activity.chooseFilter(R.id.menu_filter_wifi)
        activity.awaitRows()
        assertEquals(View.VISIBLE, activity.emptyText().visibility)
        // An empty result names the chosen rule in the empty text.
        assertEquals("No app is ruled Wi-Fi only", activity.emptyText().text)

        activity.chooseFilter(R.id.menu_filter_all)
        activity.awaitRows("Browser" to "Allow", "Mail" to "Forbidden", "Maps" to "Allow")
        assertEquals(View.GONE, activity.emptyText().visibility)
        assertEquals(activity.getColor(R.color.white), tintOf(icon))
    }

    private fun tintOf(icon: Drawable): Int {
        // Reads the tint from the drawable's private bitmap state by reflection.
        val state = icon.javaClass.getDeclaredField("mBitmapState").apply { isAccessible = true }.get(icon)
        val tint = state.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(state)
        return (tint as android.content.res.ColorStateList).defaultColor
    }

    @Test
    fun searchNarrowsByNameAfterTheDebounceAndSwitchesTheFilterToAll() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")
        activity.setRule("Browser", 2)
        activity.chooseFilter(R.id.menu_filter_forbidden)
        activity.awaitRows("Browser" to "Forbidden")

        // The first keyword switches the filter to All at once; later keystrokes wait for the debounce.
        find<EditText>(activity.window.decorView)!!.setText("  mA ")
        // Surrounding spaces are trimmed and case is ignored, so "  mA " matches Mail and Maps;
        // Browser drops out because the filter is now All.
        activity.awaitRows("Mail" to "Allow", "Maps" to "Allow")
        find<EditText>(activity.window.decorView)!!.setText("MAI")
        idleFor(100)
        // 100 ms in, the previous results are still shown.
        assertEquals(listOf("Mail" to "Allow", "Maps" to "Allow"), activity.rows())
        idleFor(250)
        // After 350 ms in all, the narrower keyword has been applied.
        activity.awaitRows("Mail" to "Allow")

        activity.search("zzz")
        activity.awaitRows()
        // No match shows the search message instead of the filter message.
        assertEquals("No app matches your search", activity.emptyText().text)

        // The first Button in the view tree, clicked here, clears the keyword; the list comes back
        // with the filter still All.
        find<Button>(activity.window.decorView)!!.performClick()
        idleFor(350)
        assertEquals("", find<EditText>(activity.window.decorView)!!.text.toString())
        activity.awaitRows("Browser" to "Forbidden", "Mail" to "Allow", "Maps" to "Allow")
    }

    @Test
    fun forbidAllForbidsTheRowsOnScreenAndAllowAllClearsEveryRule() {
        val activity = launch()
        activity.awaitRows("Browser" to "Allow", "Mail" to "Allow", "Maps" to "Allow")
        activity.search("ma")
        activity.awaitRows("Mail" to "Allow", "Maps" to "Allow")

        // Forbid-all changes only the rows the search left on screen, so Browser keeps no rule.
        shadowOf(activity).clickMenuItem(R.id.menu_all_forbidden)
        idleUntil { storedRules().toSet() == setOf("com.example.mail" to "forbidden", "com.example.maps" to "forbidden") }
        activity.awaitRows("Mail" to "Forbidden", "Maps" to "Forbidden")

        // Allow-all clears every stored rule.
        shadowOf(activity).clickMenuItem(R.id.menu_all_allow)
        idleUntil { storedRules().isEmpty() }
        activity.awaitRows("Mail" to "Allow", "Maps" to "Allow")
    }

    @Test
    fun startReminderShowsOnTheFirstLaunchOnly() {
        val first = launch()
        idleFor(10)
        val popup = shadowOf(app()).latestPopupWindow
        // The first launch shows the start reminder popup.
        assertTrue(popup is StartReminderPopup && popup.isShowing)
        popup.dismiss()
        first.finish()

        launch()
        idleFor(10)
        // The second launch opens no new popup, so the latest one is still the first launch's.
        assertSame(popup, shadowOf(app()).latestPopupWindow)
    }

    @Test
    fun doubleTapOnTheTitleToastsTheAuthor() {
        val activity = launch()
        val title = find<TextView>(activity.findViewById(R.id.toolBar))!!
        title.performClick()
        // A single tap shows nothing.
        assertNull(ShadowToast.getTextOfLatestToast())
        title.performClick()
        // The second tap counts as a double tap and toasts the author line.
        assertEquals("Built by Sam (sam@mail.example)", ShadowToast.getTextOfLatestToast())
    }
}
