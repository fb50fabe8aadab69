/*
 * The app-blocking model's small types: what started a blocking session, which overlay it shows,
 * and a time range in epoch milliseconds. A schedule's window and the schedule itself stand under
 * the names the schedule code uses for them.
 */
package app.widget

import app.pigeon.AndroidBlockableApplication

enum class SessionMode { FOCUS_MODE, SCHEDULE }

enum class PresentationType { FOCUS, SLEEP }

data class TimeRange(val start: Long, val end: Long)

typealias TimeWindow = BlockingWindow
typealias BlockingSchedule = ScheduleEntry
typealias AppEntry = AndroidBlockableApplication
