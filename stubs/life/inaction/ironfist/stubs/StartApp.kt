// The start command's runner (README): Robolectric stands in for the device. It starts the feedback
// API stand-in, installs the sample apps, creates IronFistApp from the manifest, launches
// MainActivity, prints what the main screen shows and saves it as target/main-screen.png.
package life.inaction.ironfist.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import life.inaction.ironfist.R
import life.inaction.ironfist.ui.main.MainActivity
import life.inaction.sdk.Inaction
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(StartApp.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /** Starts the API stand-in before Robolectric creates the app, whose start registers the install. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        init {
            FeedbackApiServer().start()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        SampleApps.install(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.appListRecyclerView)
        val end = System.currentTimeMillis() + 10_000
        while ((list.childCount == 0 || !Inaction.INSTANCE.isFeedbackReady()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()

        println("== " + activity.supportActionBar?.title)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val name = row.findViewById<TextView>(R.id.nameTextView).text
            val rule = row.findViewById<Spinner>(R.id.ruleSelector).selectedItem
            println("  $name: $rule")
        }
        val running = activity.findViewById<View>(R.id.startVpnButton).backgroundTintList?.defaultColor ==
            activity.getColor(R.color.enable_color)
        println("  start button: " + if (running) "on" else "off")
        println("  feedback SDK: " + if (Inaction.INSTANCE.isFeedbackReady()) "install registered" else "no install token")

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved to " + file.absolutePath)
    }
}
