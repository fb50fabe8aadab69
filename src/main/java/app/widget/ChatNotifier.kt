/*
 * Posts a chat-style notification for a slot after a delay. It attaches the sender's avatar and a
 * long-lived conversation shortcut when the avatar file decodes. scheduleNotification only queues
 * showNotification on the main looper and answers the callback at once. showNotification then
 * makes sure the channel exists, builds the notification and posts it under a tag derived from the
 * slot id.
 */
package app.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.pigeon.NotificationScheduler
import java.io.File

class ChatNotifier(private val context: Context) : NotificationScheduler {

  override fun scheduleNotification(
    slotId: String,
    title: String,
    body: String,
    avatarPngPath: String,
    delaySeconds: Long,
    callback: (Result<Boolean>) -> Unit,
  ) {
    // The delay is at least one second: 0 or a negative value gives 1000 ms, and 5 gives 5000 ms.
    val delayMs = maxOf(1L, delaySeconds) * 1000L
    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
      showNotification(slotId, title, body, avatarPngPath)
    }, delayMs)
    // The callback reports only whether the avatar path names an existing file, and it runs before
    // the notification is shown.
    callback(Result.success(File(avatarPngPath).isFile))
  }

  override fun checkPermission(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(false))
  }

  /**
   * Channels exist only from API 26; the high-importance channel is created on the first call and
   * reused after that.
   */
  private fun ensureChannel() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        ?: return
      if (nm.getNotificationChannel("Other") == null) {
        nm.createNotificationChannel(
          NotificationChannel("Other", "Other", NotificationManager.IMPORTANCE_HIGH)
        )
      }
    }
  }

  private fun showNotification(
    slotId: String,
    title: String,
    body: String,
    avatarPath: String,
  ) {
    // The same slot id always gives the same tag and id at notify, so a later notification for
    // that slot replaces the earlier one.
    val shortcutId = "finch-notif-preview-$slotId"
    ensureChannel()

    // Build base notification
    val builder = NotificationCompat.Builder(context, "Other")
      .setSmallIcon(DrawableIds.notif)
      .setContentTitle(title)
      .setContentText(body)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setAutoCancel(true)

    // Build Person for MessagingStyle
    val avatarBitmap = BitmapFactory.decodeFile(avatarPath)
    // Without a decodable avatar, the notification stays plain text, with no messaging style,
    // shortcut or large icon.
    if (avatarBitmap != null) {
      val avatarIcon = IconCompat.createWithBitmap(avatarBitmap)

      val person = Person.Builder()
        .setName(title)
        .setKey(shortcutId)
        .setIcon(avatarIcon)
        .setImportant(true)
        .build()

      val me = Person.Builder().setName("You").build()
      val style = NotificationCompat.MessagingStyle(me)
        .setGroupConversation(false)
      style.addMessage(
        NotificationCompat.MessagingStyle.Message(
          body,
          System.currentTimeMillis(),
          person
        )
      )
      builder.setStyle(style)

      // Create dynamic shortcut linked to this person
      val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
      if (launchIntent != null) {
        val shortcut = ShortcutInfoCompat.Builder(context, shortcutId)
          .setShortLabel(title)
          .setLongLived(true)
          .setPerson(person)
          .setIcon(avatarIcon)
          .setIntent(launchIntent)
          .build()
        // A failure to publish the shortcut is caught, and the notification is still posted.
        try {
          ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
        } catch (e: Exception) {
        }
      }

      builder.setShortcutId(shortcutId).setLargeIcon(avatarBitmap)
    }

    // Post
    @Suppress("MissingPermission")
    try {
      NotificationManagerCompat.from(context).notify(shortcutId, shortcutId.hashCode(), builder.build())
    } catch (e: SecurityException) {
    }
  }
}
