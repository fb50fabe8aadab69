/*
 * Describes a daily window by its start and end minute of the day. It converts the window to
 * epoch-millisecond instants in a zone, finding either the next start or the occurrence that
 * contains a given moment. Windows that cross midnight are handled.
 */
package app.widget

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

data class BlockingWindow(
  val startMinuteOfDay: Int,
  val endMinuteOfDay: Int
) {
  fun nextStartMillis(nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): Long {
    val now = Instant.ofEpochMilli(nowMs).atZone(zone)
    val todayStart = now.toLocalDate().atMinuteOfDay(startMinuteOfDay, zone)
    // The start must be strictly after now, so exactly at the start minute the next day's start is
    // returned.
    if (todayStart.toEpochMillis() > nowMs) return todayStart.toEpochMillis()
    return now.toLocalDate().plusDays(1).atMinuteOfDay(startMinuteOfDay, zone).toEpochMillis()
  }

  fun windowContaining(nowMs: Long, zone: ZoneId): TimeRange? {
    val now = Instant.ofEpochMilli(nowMs).atZone(zone)
    // Checks the window begun today and the one begun yesterday. With a 22:00–06:00 window at
    // 01:00, yesterday's start at 22:00 ends at 06:00 today, which contains 01:00.
    val candidateDates = (0L..1L).map { offset -> now.toLocalDate().minusDays(offset) }
    for (date in candidateDates) {
      val start = date.atMinuteOfDay(startMinuteOfDay, zone)
      val end = start.nextStartAfter(zone)
      if (nowMs in start.toEpochMillis() until end.toEpochMillis()) {
        return TimeRange(start.toEpochMillis(), end.toEpochMillis())
      }
    }

    return null
  }

  // First end-of-window time strictly after this moment, on the same or the next day.
  internal fun ZonedDateTime.nextStartAfter(
    zone: ZoneId
  ): ZonedDateTime {
    val sameDay = toLocalDate().atMinuteOfDay(endMinuteOfDay, zone)
    if (sameDay.isAfter(this)) return sameDay
    return toLocalDate().plusDays(1).atMinuteOfDay(endMinuteOfDay, zone)
  }

  private fun ZonedDateTime.toEpochMillis(): Long = toInstant().toEpochMilli()

  private fun LocalDate.atMinuteOfDay(minuteOfDay: Int, zone: ZoneId): ZonedDateTime {
    // minuteOfDay must be within 0..1439; for example, 1320 gives 22:00, while 1440 or negative
    // values make LocalTime.of throw.
    return atTime(LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)).atZone(zone)
  }
}
