/*
 * The focus live update's notification channel ("focus_live_updates"), its title and the tap
 * intent that opens the app.
 */
package app.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import com.tordatro.finch.R

object FocusNotifications {
    const val CHANNEL_ID = "focus_live_updates"

    /**
     * The channel uses high importance. Creating it with an existing id is accepted by
     * NotificationManager, so this can run before every live update.
     */
    fun createChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = context.getString(R.string.focus_channel_name)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH))
    }

    /**
     * The bird name fills the format argument of the focus_flight_title string resource.
     */
    fun getFlightTitle(context: Context, birdName: String): String =
        context.getString(R.string.focus_flight_title, birdName)

    /**
     * The result is null when the package has no launch intent. Request code 0 with
     * FLAG_UPDATE_CURRENT means every call returns the same PendingIntent, updated in place.
     * FLAG_IMMUTABLE is required for targets on Android 12 and later.
     */
    fun createContentIntent(context: Context): PendingIntent? {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        return PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
