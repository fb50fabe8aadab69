/*
 * A logged mood value, 1 to 5, and the messages the widget may answer it with.
 */
package app.cysario.widget

import app.widget.StringIds

enum class Mood(val value: Int) {
  AWFUL(1),
  BAD(2),
  OKAY(3),
  GOOD(4),
  GREAT(5);

  val messageIds: List<Int>
    get() = when (this) {
      AWFUL, BAD -> listOf(StringIds.widgetMessage1, StringIds.widgetMessage2, StringIds.widgetMessage3)
      OKAY -> listOf(StringIds.widgetMessage4, StringIds.widgetMessage5)
      GOOD, GREAT -> listOf(StringIds.widgetMessage6, StringIds.widgetMessage7)
    }

  companion object {
    fun fromValue(value: Int): Mood = entries.firstOrNull { it.value == value } ?: OKAY
  }
}
