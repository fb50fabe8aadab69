/*
 * Refreshes the pet home-screen widget in two ways: at once, by broadcasting an update for every
 * placed widget, or later, through up to 24 exact alarms set from a timeline payload.
 * scheduleTimeline first cancels every alarm slot, then gives future entries slots 0, 1, 2 and so
 * on in time order. hourPendingIntent builds the same broadcast for a slot in both places, so a
 * cancel matches what was scheduled.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tordatro.finch.FinchHomeWidgetProvider

object PetWidgetUpdater {
    fun requestWidgetUpdate(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val component = ComponentName(context, FinchHomeWidgetProvider::class.java)
        val ids = manager.getAppWidgetIds(component)
        // With no placed widgets there is nothing to refresh, so no broadcast is sent.
        if (ids.isEmpty()) return

        val intent = Intent(context, FinchHomeWidgetProvider::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        }
        context.sendBroadcast(intent)
    }

    fun scheduleTimeline(context: Context, payload: PetWidgetTimelinePayload) {
        cancelHourlyAlarms(context)
        val now = System.currentTimeMillis()
        var scheduled = 0
        for (window in payload.entries.sortedWith(compareBy { it.atMs })) {
            // Entries at or before the current millisecond are skipped and use no slot; with 30
            // future entries, for example, only the earliest 24 are scheduled.
            if (window.atMs <= now) continue
            if (scheduled == MAX_ALARMS) break
            AlarmScheduler.scheduleExactAlarm(
                context = context,
                triggerAtMillis = window.atMs,
                pendingIntent = hourPendingIntent(context, scheduled),
                logTag = TAG
            )
            scheduled++
        }
        Log.d(TAG, "Scheduled $scheduled timeline entry widget refreshes")
    }

    fun cancelHourlyAlarms(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // All slots are cancelled, not just those used last time, because the number of earlier
        // alarms is not stored.
        for (alarmIndex in 0 until MAX_ALARMS) {
            alarmManager.cancel(hourPendingIntent(context, alarmIndex))
        }
    }

    fun hourPendingIntent(context: Context, alarmIndex: Int): PendingIntent {
        val intent = Intent(context, FinchHomeWidgetProvider::class.java).apply {
            action = "com.tordatro.finch.action.PET_WIDGET_HOUR_BOUNDARY_REFRESH"
        }
        // Each alarm slot gets its own request code so the pending intents stay distinct.
        return PendingIntent.getBroadcast(
            context,
            alarmIndex + 71400,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private const val MAX_ALARMS = 24
    private const val TAG = "PetWidget"
}
