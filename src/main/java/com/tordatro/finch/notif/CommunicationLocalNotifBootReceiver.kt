/*
 * Hands every broadcast it receives, whatever the intent's action, straight to
 * CommunicationLocalNotifScheduler.rescheduleAll, which rebuilds alarms from the saved records.
 */
package com.tordatro.finch.notif

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Reschedules all stored local notifications after a device reboot.
 */
class CommunicationLocalNotifBootReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        CommunicationLocalNotifScheduler.rescheduleAll(context)
    }
}
