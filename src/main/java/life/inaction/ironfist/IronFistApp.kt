/*
 * Sets up process-wide services when the application is created, in a fixed order: startup checks,
 * then the SDK init, then the Koin container.
 */
package life.inaction.ironfist

import android.app.Application
import life.inaction.ironfist.di.appModule
import life.inaction.ironfist.di.uiModule
import life.inaction.sdk.Inaction
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class IronFistApp : Application() {

    override fun onCreate() {
        super.onCreate()

        StartupChecks().checkApp(this)

        Inaction.INSTANCE.init(this, "YOUR_INACTION_APP_ID")

        // Koin starts last, so nothing from appModule or uiModule can be resolved during the
        // earlier steps; Level.NONE turns off Koin's Android logging.
        startKoin {
            androidContext(this@IronFistApp)
            androidLogger(Level.NONE)
            modules(listOf(appModule, uiModule))
        }
    }

}
