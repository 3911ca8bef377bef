/*
 * Tracks whether the service is running as an always-active Boolean LiveData, starting at false.
 * Asks the system to refresh the quick settings tile at construction and on every running change
 * reported by the service listener.
 */
package life.inaction.ironfist.manager

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.service.quicksettings.TileService
import androidx.lifecycle.MutableLiveData
import life.inaction.ironfist.ext.alwaysActive
import life.inaction.ironfist.ext.readOnly
import life.inaction.ironfist.service.IronFistService
import life.inaction.ironfist.service.IronFistTileService

class QsTileController(private val mContext: Context) {
    private val stateMutable = MutableLiveData<Boolean>()
    val state = stateMutable.readOnly()

    init {
        state.alwaysActive()
        stateMutable.value = false

        IronFistService.setListener(object : IronFistService.RunningListener {
            override fun onRunningChanged(running: Boolean) {
                stateMutable.value = running
                requestTileUpdate()
            }
        })

        requestTileUpdate()
    }

    fun requestTileUpdate() {
        // Quick settings tiles exist only from API 24, so earlier versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Asks the system to bind the tile service so it can redraw its state.
            TileService.requestListeningState(
                mContext,
                ComponentName(mContext, IronFistTileService::class.java)
            )
        }
    }

    fun startService() = IronFistService.start(mContext)
    fun stopService() = IronFistService.stop(mContext)
}
