/*
 * On each received broadcast, re-arms SleepModeScheduler first and then calls
 * SleepModeStore.restoreIfNeeded, ignoring its Boolean result.
 */
package com.tordatro.finch


import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SleepModeAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SleepModeScheduler.arm(context)
        SleepModeStore.restoreIfNeeded(context)
    }
}
