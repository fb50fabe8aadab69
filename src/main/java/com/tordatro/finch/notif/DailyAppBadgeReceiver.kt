/*
 * Dispatches on the intent's action: only the exact wake-up action string posts the badge
 * notification, while any other action, including a null one, goes to scheduleNextAlarm in
 * DailyAppBadgeScheduler.
 */
package com.tordatro.finch.notif

import app.notifications.DailyAppBadgeScheduler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles the daily app badge alarm: shows the badge notification on wake-up,
 * otherwise (re)arms the daily alarm.
 */
class DailyAppBadgeReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action == "com.tordatro.finch.DAILY_APP_BADGE_WAKE_UP") {
            DailyAppBadgeScheduler.showBadgeNotification(context)
        } else {
            DailyAppBadgeScheduler.scheduleNextAlarm(context)
        }
    }
}
