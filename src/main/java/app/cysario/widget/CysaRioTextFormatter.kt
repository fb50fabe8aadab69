/*
 * Turns mood-widget inputs into display strings from Android string resources: a period message
 * with the pet name, a pending-log message and a period label. Both message methods can swap their
 * resource for a narrow variant through toAlternateResId before getString, and ids with no variant
 * pass through.
 */
package app.cysario.widget

import android.content.Context
import app.widget.StringIds

/**
 * Formats text content for widget display.
 */
object CysaRioTextFormatter {
  fun formatPeriodMessage(context: Context, period: MoodLevel, birdPetName: String, isNarrow: Boolean = false): String {
    // An empty name falls back to the default name resource before it is formatted in.
    val finalName = birdPetName.ifEmpty { context.getString(StringIds.defaultBirdPetName) }
    val resId = period.messageResId
    val finalResId = if (isNarrow) toAlternateResId(resId) else resId
    return context.getString(finalResId, finalName)
  }

  fun formatPendingMessage(context: Context, pending: CysaRioWidgetData.PendingLog, isNarrow: Boolean = false): String {
    val moodLevel = Mood.fromValue(pending.value.toInt())
    // Deterministic message selection based on the pending log timestamp
    val messages = moodLevel.messageIds
    // floorMod keeps the index between 0 and size - 1 even for negative times, so loggedAtMillis
    // 10 with 3 messages picks index 1 and the same log always gets the same message; the list
    // must not be empty, as floorMod by zero throws.
    val index = Math.floorMod(pending.loggedAtMillis, messages.size.toLong()).toInt()
    val resId = messages[index]
    val finalResId = if (isNarrow) toAlternateResId(resId) else resId
    return context.getString(finalResId)
  }

  fun getPeriodLabel(context: Context, period: MoodLevel): String {
    return context.getString(period.labelResId)
  }

  /** Maps a message to its variant for narrow layouts, or returns it unchanged. */
  fun toAlternateResId(resId: Int): Int {
    return when (resId) {
      StringIds.widgetMessage1 -> StringIds.widgetMessage1Narrow
      StringIds.widgetMessage2 -> StringIds.widgetMessage2Narrow
      StringIds.widgetMessage3 -> StringIds.widgetMessage3Narrow
      StringIds.widgetMessage4 -> StringIds.widgetMessage4Narrow
      StringIds.widgetMessage5 -> StringIds.widgetMessage5Narrow
      StringIds.widgetMessage6 -> StringIds.widgetMessage6Narrow
      StringIds.widgetMessage7 -> StringIds.widgetMessage7Narrow
      else -> resId
    }
  }
}
