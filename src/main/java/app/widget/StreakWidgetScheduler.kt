/*
 * Keeps a single exact alarm aimed at the next streak entry time and pushes updates to placed
 * widgets. scheduleNext asks StreakTimeline for the first entry time after now, then sets the
 * alarm or cancels it when none remains. scheduleNext and cancelRefresh build an identical
 * PendingIntent, so a new schedule replaces the old alarm and a cancel matches it. refreshWidgets
 * broadcasts a standard update to every placed streak widget.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tordatro.finch.FinchStreakWidgetProvider

/**
 * Schedules the next streak widget entry refresh.
 */
object StreakWidgetScheduler {
  /**
   * Cancellation matches only when the request code, action and target component equal those used
   * when scheduling.
   */
  private const val REQUEST_CODE = 71500

  fun scheduleNext(context: Context, entries: List<StreakWidgetEntry>) {
    val nextAtMs = StreakTimeline.firstTimeAfter(entries, System.currentTimeMillis())
    if (nextAtMs == null) {
      cancelRefresh(context)
      return
    }
    AlarmScheduler.scheduleExactAlarm(context, nextAtMs, buildRefreshIntent(context), "StreakWidget")
    Log.d("StreakWidget", "Scheduled entry refresh at $nextAtMs")
  }

  fun cancelRefresh(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(buildRefreshIntent(context))
  }

  private fun buildRefreshIntent(context: Context): PendingIntent {
    val intent = Intent(context, FinchStreakWidgetProvider::class.java).apply {
      action = "com.tordatro.finch.action.STREAK_WIDGET_ENTRY_REFRESH"
    }
    return PendingIntent.getBroadcast(
      context,
      REQUEST_CODE,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
  }

  fun refreshWidgets(context: Context) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val ids = appWidgetManager.getAppWidgetIds(
      ComponentName(context, FinchStreakWidgetProvider::class.java),
    )
    // With no placed widgets, no broadcast is sent.
    if (ids.isEmpty()) return

    val intent = Intent(context, FinchStreakWidgetProvider::class.java).apply {
      // The standard update action carrying every id makes the provider run its update handling
      // for each widget.
      action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
      putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    }
    context.sendBroadcast(intent)
  }

}
