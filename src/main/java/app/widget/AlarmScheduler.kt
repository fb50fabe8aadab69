/*
 * Places a single device-waking alarm on the wall clock. The inner catch handles exact-alarm
 * denial, and the outer catch covers both the exact call and its fallback.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.util.Log

/**
 * Schedules exact-alarm wakes with an inexact fallback for apps denied SCHEDULE_EXACT_ALARM.
 *
 * An alarm refused at Android's concurrent-alarm limit throws an IllegalStateException instead;
 * that alarm is then dropped and only logged.
 */
internal object AlarmScheduler {
    /** Schedules an exact wake at [triggerAtMillis], degrading to an inexact one when denied. */
    fun scheduleExactAlarm(
        context: Context,
        triggerAtMillis: Long,
        pendingIntent: PendingIntent,
        logTag: String,
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            try {
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the
                // AllowWhileIdle variant may fire during Doze.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent,
                )
            } catch (e: SecurityException) {
                // Exact alarms were denied; schedule an inexact wake so refresh still happens.
                Log.w(logTag, "Exact alarm denied; falling back to inexact refresh", e)
                // Same trigger time and PendingIntent, but the system may defer delivery.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        } catch (e: IllegalStateException) {
            // Because this catch also wraps the inexact set call, a limit hit during the fallback
            // is logged the same way.
            Log.w(logTag, "Alarm dropped: the app is at Android's concurrent-alarm limit", e)
        }
    }
}
