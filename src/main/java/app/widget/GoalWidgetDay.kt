/*
 * Answers time queries for one day and relies on parts being sorted by start. Start is inclusive
 * and end exclusive. The next boundary is the next part start, or the day's end. Before the first
 * part starts, findPartAt returns the last part, and a day without parts has none.
 */
package app.widget

import com.tordatro.finch.GoalWidgetGoal

/**
 * A goal widget day (date + bounds + goals + ordered parts).
 */
data class GoalWidgetDay(
    val dateString: String,
    val startsAtMs: Long,
    val endsAtMs: Long,
    val goals: List<GoalWidgetGoal>,
    val parts: List<GoalWidgetPart>,
    val streakReminderNotifId: Int?,
) {
    fun isActiveAt(nowMs: Long): Boolean = nowMs in startsAtMs until endsAtMs

    fun getNextBoundary(nowMs: Long): Long =
        parts.firstOrNull { it.startsAtMs > nowMs }?.startsAtMs ?: endsAtMs

    fun findPartAt(nowMs: Long): GoalWidgetPart? =
        parts.lastOrNull { it.startsAtMs <= nowMs } ?: parts.lastOrNull()
}
