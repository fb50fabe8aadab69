/*
 * Brings stored sleep-mode windows back into force after a reboot or an alarm: opening the
 * schedule store moves a window saved by older versions into the schedules, and blocking is then
 * synced with them. False when no schedule is stored, so there is nothing to re-arm.
 */
package com.tordatro.finch

import android.content.Context
import app.widget.BlockingScheduleStore

object SleepModeStore {
    fun restoreIfNeeded(context: Context): Boolean {
        val schedules = BlockingScheduleStore(context).loadAll()
        BlockingScheduleManager.syncBlocking(context)
        return schedules.isNotEmpty()
    }
}
