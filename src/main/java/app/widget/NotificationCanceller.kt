/*
 * Rebuilds the PendingIntent used to schedule a notification, then clears all three places that
 * notification can live: alarm, stored schedule and the shade. All three are keyed by the same
 * integer id.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.dexterous.flutterlocalnotifications.ScheduledNotificationReceiver
import com.tordatro.finch.notif.CommunicationLocalNotifScheduler

/** Cancels a scheduled notification (alarm + recorded schedule + posted notification) by id. */
internal object NotificationCanceller {
    /** Cancels the alarm, the recorded schedule and the posted notification for [id]. */
    fun cancelScheduled(context: Context, id: Int) {
        // The intent must target the same receiver, and the id must be the request code, for the
        // PendingIntent to match the scheduled one; otherwise AlarmManager.cancel finds no alarm.
        val receiverIntent = Intent(context, ScheduledNotificationReceiver::class.java)
        val pending =
            PendingIntent.getBroadcast(
                context,
                id,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pending)
        CommunicationLocalNotifScheduler.cancelScheduled(context, id.toLong())
        // Removes the notification if it has already been posted; otherwise the call has nothing
        // to remove.
        NotificationManagerCompat.from(context).cancel(id)
    }
}
