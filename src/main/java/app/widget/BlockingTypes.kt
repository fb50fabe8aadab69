/*
 * The app-blocking model's small types: what started a blocking session, which overlay it shows,
 * and a time range in epoch milliseconds.
 */
package app.widget

enum class SessionMode { FOCUS_MODE, SCHEDULE }

enum class PresentationType { FOCUS, SLEEP }

data class TimeRange(val start: Long, val end: Long)
