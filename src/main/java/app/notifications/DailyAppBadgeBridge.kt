/*
 * Answers DailyAppBadgeApi from the Dart side: the badge is available when the app may post
 * notifications, and configure hands the window to DailyAppBadgeScheduler.
 */
package app.notifications

import android.app.NotificationManager
import android.content.Context
import app.pigeon.DailyAppBadgeApi

class DailyAppBadgeBridge(private val context: Context) : DailyAppBadgeApi {
    override fun isAvailable(callback: (Result<Any?>) -> Unit) {
        callback(Result.success((context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()))
    }

    override fun configure(enabled: Boolean, startMillis: Long, endMillis: Long, label: String, callback: (Result<Any?>) -> Unit) {
        callback(runCatching { DailyAppBadgeScheduler.configure(context, enabled, startMillis, endMillis, label) })
    }
}
