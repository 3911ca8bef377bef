/*
 * Registers the VPN notification channel when constructed and hands out compat builders tied to a
 * channel's id and group key.
 */
package life.inaction.ironfist.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import life.inaction.ironfist.R
import life.inaction.ironfist.util.string

class NotificationHelper(private val mContext: Context) {
    enum class ChannelType(
        val id: String,
        val channelName: String,
        val description: String,
        val importance: Int,
        val groupKey: String
    ) {
        VPN(
            "vpn",
            string(R.string.notification_vpn_name),
            string(R.string.notification_vpn_des),
            NotificationManager.IMPORTANCE_LOW,
            "vpn"
        )
    }

    private fun createChannel(type: ChannelType) {
        // Channels exist only from API 26; older versions skip registration, and builders ignore
        // the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channel = NotificationChannel(type.id, type.channelName, type.importance)
        channel.description = type.description

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not duplicate it, so constructing this
        // class again does not add a second channel.
        notificationManager.createNotificationChannel(channel)
    }

    fun createBuilder(type: ChannelType): NotificationCompat.Builder {
        // setGroup lets notifications of one type be bundled together.
        return NotificationCompat.Builder(mContext, type.id).also { it.setGroup(type.groupKey) }
    }

    init {
        createChannel(ChannelType.VPN)
    }
}
