/*
 * Stand-in for androidx.core's NotificationCompat (Google's repository is not reachable here):
 * the builder and messaging style hand each call to android.app.Notification's own builder.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

object NotificationCompat {
  const val PRIORITY_HIGH = 1
  const val CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE

  class Builder(context: Context, channelId: String) {
    private val builder = Notification.Builder(context, channelId)

    fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
    fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
    fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
    @Suppress("DEPRECATION")
    fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
    fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
    fun setStyle(style: Style) = apply { builder.setStyle(style.style) }
    fun setShortcutId(shortcutId: String?) = apply { builder.setShortcutId(shortcutId) }
    fun setLargeIcon(icon: Bitmap?) = apply { builder.setLargeIcon(icon) }
    fun setCategory(category: String?) = apply { builder.setCategory(category) }
    fun setWhen(time: Long) = apply { builder.setWhen(time) }
    fun setShowWhen(show: Boolean) = apply { builder.setShowWhen(show) }
    fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
    fun setColorized(colorize: Boolean) = apply { builder.setColorized(colorize) }
    fun setLocalOnly(localOnly: Boolean) = apply { builder.setLocalOnly(localOnly) }
    fun setTimeoutAfter(durationMs: Long) = apply { builder.setTimeoutAfter(durationMs) }
    fun setProgress(max: Int, progress: Int, indeterminate: Boolean) = apply { builder.setProgress(max, progress, indeterminate) }
    fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
    @Suppress("DEPRECATION")
    fun setDefaults(defaults: Int) = apply { builder.setDefaults(defaults) }
    fun setColor(argb: Int) = apply { builder.setColor(argb) }
    fun setOnlyAlertOnce(onlyAlertOnce: Boolean) = apply { builder.setOnlyAlertOnce(onlyAlertOnce) }
    // The framework's own setter arrives with SDK 36; below it the request is kept as its extra.
    fun setRequestPromotedOngoing(requested: Boolean) =
      apply { builder.addExtras(Bundle().apply { putBoolean("android.requestPromotedOngoing", requested) }) }
    fun build(): Notification = builder.build()
  }

  abstract class Style {
    internal abstract val style: Notification.Style
  }

  class BigTextStyle : Style() {
    override val style = Notification.BigTextStyle()

    fun bigText(text: CharSequence?) = apply { style.bigText(text) }
  }

  class MessagingStyle(user: Person) : Style() {
    override val style = Notification.MessagingStyle(user.person)
    val messages = mutableListOf<Message>()

    fun setGroupConversation(isGroupConversation: Boolean) = apply { style.setGroupConversation(isGroupConversation) }
    fun addMessage(message: Message) = apply {
      messages += message
      style.addMessage(message.message)
    }

    class Message(text: CharSequence, timestamp: Long, sender: Person?) {
      internal val message = Notification.MessagingStyle.Message(text, timestamp, sender?.person)
    }

    companion object {
      /** Rebuilds the style a posted notification carries from its extras, or null when it has none. */
      fun extractMessagingStyleFromNotification(notification: Notification): MessagingStyle? {
        // Unlike androidx, which also restores the conversation title and the group-conversation
        // flag and falls back to the self display name when no user Person is stored, this rebuild
        // returns null without that extra and keeps only the user and the messages.
        val extras = notification.extras
        val user = extras.getParcelable(Notification.EXTRA_MESSAGING_PERSON, android.app.Person::class.java) ?: return null
        val style = MessagingStyle(Person(user))
        extras.getParcelableArray(Notification.EXTRA_MESSAGES, android.os.Bundle::class.java)?.forEach { bundle ->
          val sender = bundle.getParcelable("sender_person", android.app.Person::class.java)
          style.addMessage(Message(bundle.getCharSequence("text") ?: "", bundle.getLong("time"), sender?.let { Person(it) }))
        }
        return style
      }
    }
  }
}
