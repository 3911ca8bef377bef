/*
 * Reacts to any broadcast it is registered for by having the injected AppManager rebuild its app
 * list, ignoring the intent's contents.
 */
package life.inaction.ironfist.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import life.inaction.ironfist.manager.AppManager
import org.koin.core.KoinComponent
import org.koin.core.inject

class AppChangeReceiver : BroadcastReceiver(), KoinComponent {
  private val appManager by inject<AppManager>()

  override fun onReceive(context: Context, intent: Intent?) {
    appManager.updateAppList()
  }
}
