/*
 * The part of the day a mood check belongs to, by local time: morning from 4:00, afternoon from
 * 12:00 and evening from 18:00 until 4:00. Each period has its own label, prompt and colours.
 */
package app.cysario.widget

import com.tordatro.finch.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

enum class MoodLevel(
  val startHour: Int,
  val labelResId: Int,
  val messageResId: Int,
  val backgroundColorRes: Int,
  val faceBackgroundColorRes: Int,
  val accentColorRes: Int,
) {
  MORNING(4, R.string.cysario_label_morning, R.string.cysario_message_morning, R.color.cysario_morning, R.color.cysario_morning_face, R.color.cysario_morning_accent),
  AFTERNOON(12, R.string.cysario_label_afternoon, R.string.cysario_message_afternoon, R.color.cysario_afternoon, R.color.cysario_afternoon_face, R.color.cysario_afternoon_accent),
  EVENING(18, R.string.cysario_label_evening, R.string.cysario_message_evening, R.color.cysario_evening, R.color.cysario_evening_face, R.color.cysario_evening_accent);

  val textColorRes: Int get() = R.color.cysario_text
  val secondaryTextColorRes: Int get() = R.color.cysario_text_secondary
  val messageColorRes: Int get() = R.color.cysario_text
  val labelColorRes: Int get() = R.color.cysario_text_secondary
  val undoColorRes: Int get() = R.color.cysario_undo

  /** True when [timeMillis] lies in another period, or another day's, than [nowMillis]. */
  fun isDifferentPeriod(timeMillis: Long, nowMillis: Long): Boolean = periodStart(timeMillis) != periodStart(nowMillis)

  companion object {
    private fun at(millis: Long): ZonedDateTime = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())

    fun fromMillis(millis: Long): MoodLevel {
      val hour = at(millis).hour
      return entries.lastOrNull { hour >= it.startHour } ?: EVENING
    }

    /** When the period holding [millis] began. */
    fun periodStart(millis: Long): Long {
      val time = at(millis)
      val level = fromMillis(millis)
      val day: LocalDate = if (time.hour < MORNING.startHour) time.toLocalDate().minusDays(1) else time.toLocalDate()
      return day.atTime(level.startHour, 0).atZone(time.zone).toInstant().toEpochMilli()
    }

    /** When the next period begins after [millis]. */
    fun nextBoundary(millis: Long): Long {
      val time = at(millis)
      val today = time.toLocalDate()
      return (entries.map { today.atTime(it.startHour, 0) } + today.plusDays(1).atTime(MORNING.startHour, 0))
        .map { it.atZone(time.zone).toInstant().toEpochMilli() }
        .first { it > millis }
    }
  }
}
