/*
 * Stand-in for flutter_local_notifications' ScheduledNotificationReceiver, the plugin's alarm
 * target; the app only cancels alarms aimed at it, so it receives nothing here.
 */
package com.dexterous.flutterlocalnotifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScheduledNotificationReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {}
}
