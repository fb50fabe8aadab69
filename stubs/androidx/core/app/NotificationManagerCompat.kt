/*
 * Stand-in for androidx.core's NotificationManagerCompat: posts through the framework's
 * NotificationManager.
 */
package androidx.core.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

class NotificationManagerCompat private constructor(private val manager: NotificationManager) {
  fun notify(tag: String?, id: Int, notification: Notification) = manager.notify(tag, id, notification)
  fun notify(id: Int, notification: Notification) = manager.notify(id, notification)
  fun cancel(id: Int) = manager.cancel(id)

  companion object {
    fun from(context: Context) =
      NotificationManagerCompat(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
  }
}
