/*
 * Progress toward a target: a goal's counter, or how many of the day's goals are done. count is
 * the done part under the name the goal widget's state reads.
 */
package widget

data class GoalWidgetProgress(val current: Int, val target: Int) {
    val count: Int get() = current
    val isComplete: Boolean get() = current >= target
}

/** The progress a "to go" reminder shows. */
typealias ReminderProgress = GoalWidgetProgress
