/*
 * Shows a Quick Settings tile that mirrors and toggles the VPN state kept by QsTileController. A
 * tap stops the service when the state is true and starts it otherwise, so a null state counts as
 * off. Each time listening starts, the icon and state are refreshed.
 */
package life.inaction.ironfist.service

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.VpnService
import android.os.IBinder
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import life.inaction.ironfist.R
import life.inaction.ironfist.manager.QsTileController
import org.koin.android.ext.android.inject

/** A [TileService] can display a Tile on Quick Panel. */
class IronFistTileService : TileService() {

  private val controller: QsTileController by inject()

  override fun onClick() {
    if (controller.state.value == true) {
      controller.stopService()
    } else {
      controller.startService()
    }
  }

  override fun onTileAdded() {}

  override fun onBind(intent: Intent?): IBinder? {
    // Requests listening as soon as the tile is bound, so onStartListening soon brings the tile up
    // to date.
    requestListeningState(
        applicationContext,
        ComponentName(applicationContext, IronFistTileService::class.java),
    )
    return super.onBind(intent)
  }

  override fun onStartListening() {
    updateTile(controller.state.value == true)
  }

  override fun onTileRemoved() {}

  private fun updateTile(active: Boolean) {
    qsTile?.let {
      it.icon =
          Icon.createWithResource(
              applicationContext,
              if (active) R.drawable.ic_vec_tile_on else R.drawable.ic_vec_tile_off,
          )
      // prepare returns null only once VPN consent is granted; until then the tile is unavailable
      // even if active.
      val permitted = VpnService.prepare(applicationContext) == null
      it.state =
          when {
            !permitted -> Tile.STATE_UNAVAILABLE
            active -> Tile.STATE_ACTIVE
            else -> Tile.STATE_INACTIVE
          }
      it.updateTile()
    }
  }
}
