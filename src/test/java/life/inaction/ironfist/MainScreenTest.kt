package life.inaction.ironfist

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import life.inaction.ironfist.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun tearDown() = resetStatics()

    private fun rows(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString()
    }

    @Test
    fun startListsInstalledAppsByName() {
        installSampleApps()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.appListRecyclerView)
        idleUntil { rows(list).contains("Mail") }
        assertEquals(listOf("Browser", "Mail", "Maps"), rows(list).filter { it in listOf("Browser", "Mail", "Maps", "Telephony Service") })
    }
}
