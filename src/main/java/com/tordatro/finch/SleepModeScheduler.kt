/*
 * Arms the alarm for the next sleep-mode change. Sleep mode is one of the blocking schedules, so
 * this is the blocking schedules' next alarm.
 */
package com.tordatro.finch

import android.content.Context
import app.widget.BlockingScheduleAlarms

object SleepModeScheduler {
    fun arm(context: Context): Boolean = BlockingScheduleAlarms.scheduleNextAlarm(context)
}
