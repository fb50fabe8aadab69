/*
 * Keeps one exact wake-up alarm set for the earliest upcoming event across all stored blocking
 * schedules. Each change writes the store, then reschedules the alarm, then syncs blocking, in
 * that order. Every path rebuilds the alarm from the whole store rather than from the one schedule
 * that changed.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.tordatro.finch.BlockingScheduleManager
import com.tordatro.finch.SleepModeAlarmReceiver

internal object BlockingScheduleAlarms {
  fun scheduleNextAlarm(context: Context): Boolean {
    val nowMs = System.currentTimeMillis()
    val alarmManager = context.getSystemService(AlarmManager::class.java)
    // Each schedule gives up to two candidates: its window's next start, and its pause end if that
    // is still in the future. For example, at 17:00 a window starting at 22:00 with a pause until
    // 18:00 yields 22:00 and 18:00, and 18:00 is picked.
    val candidates =
      BlockingScheduleStore(context).loadAll().flatMap { schedule ->
        listOfNotNull(
          schedule.window.nextStartMillis(nowMs),
          schedule.pausedUntilMillis?.takeIf { it > nowMs }
        )
      }
    val triggerAtMs = candidates.minOrNull()
    // With no candidates, any pending alarm is cancelled, and this still counts as success.
    if (triggerAtMs == null) {
      alarmManager.cancel(createPendingIntent(context))
      return true
    }

    return try {
      alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        triggerAtMs,
        createPendingIntent(context)
      )
      true
    } catch (_: SecurityException) {
      // Without exact-alarm access the alarm is not set, and callers see false.
      false
    } catch (error: IllegalStateException) {
      // Android refuses the alarm when the app is at its concurrent-alarm limit.
      Log.w("BlockingSchedules", "Alarm dropped: the app is at Android's concurrent-alarm limit", error)
      false
    }
  }

  fun canScheduleExactAlarms(context: Context): Boolean {
    // Below Android 12 (S), exact alarms need no special access.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
      context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()
  }

  fun saveSchedule(context: Context, schedule: BlockingSchedule): Boolean {
    // Refuses before touching the store when any requirement is missing, so nothing is saved.
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
      !PermissionChecks.hasOverlayPermission(context) ||
      !canScheduleExactAlarms(context)
    ) {
      return false
    }

    val store = BlockingScheduleStore(context)
    // The stored schedule with the same id, or null if there is none, is passed to withPauseFrom
    // before saving.
    if (!store.save(schedule.withPauseFrom(store.load(schedule.id)))) return false
    if (!scheduleNextAlarm(context)) return false
    return BlockingScheduleManager.syncBlocking(context)
  }

  fun cancelSchedule(context: Context, id: String) {
    BlockingScheduleStore(context).remove(id)
    scheduleNextAlarm(context)
    BlockingScheduleManager.syncBlocking(context)
  }

  fun updateScheduleTime(context: Context, id: String, dateTimeMs: Long): Boolean {
    val store = BlockingScheduleStore(context)
    val current = store.load(id)
    if (current == null) return false

    if (!store.save(current.copy(pausedUntilMillis = dateTimeMs))) return false
    if (!scheduleNextAlarm(context)) {
      // Restore the previous schedule when no alarm could be set.
      store.save(current)
      return false
    }

    return BlockingScheduleManager.syncBlocking(context)
  }

  fun disableSchedule(context: Context, id: String) {
    val store = BlockingScheduleStore(context)
    val current = store.load(id) ?: return
    // Clearing pausedUntilMillis leaves only the window's next start as this schedule's candidate.
    store.save(current.copy(pausedUntilMillis = null))
    scheduleNextAlarm(context)
    BlockingScheduleManager.syncBlocking(context)
  }

  private fun createPendingIntent(context: Context): PendingIntent {
    // Request code 0 and one fixed Intent make every call match the same PendingIntent, so each
    // set or cancel replaces the single alarm.
    return PendingIntent.getBroadcast(
      context,
      0,
      Intent(context, SleepModeAlarmReceiver::class.java),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }
}
