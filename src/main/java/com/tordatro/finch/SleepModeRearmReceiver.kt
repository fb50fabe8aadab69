/*
 * Calls SleepModeStore.restoreIfNeeded on each broadcast and re-arms SleepModeScheduler only when
 * that returns true; a false result skips the arm call.
 */
package com.tordatro.finch


import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SleepModeRearmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!SleepModeStore.restoreIfNeeded(context)) return
        SleepModeScheduler.arm(context)
    }
}
