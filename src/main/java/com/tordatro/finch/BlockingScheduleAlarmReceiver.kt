/*
 * Woken by the alarm that BlockingScheduleAlarms sets for the next schedule start or pause end:
 * it arms the following alarm and brings blocking in line with the schedules.
 */
package com.tordatro.finch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.widget.BlockingScheduleAlarms

class BlockingScheduleAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BlockingScheduleAlarms.scheduleNextAlarm(context)
        BlockingScheduleManager.syncBlocking(context)
    }
}
