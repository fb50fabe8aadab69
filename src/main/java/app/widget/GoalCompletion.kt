/*
 * What completing a guided-experience goal from the widget leaves to do: the goal's reminder
 * notifications to cancel.
 */
package app.widget

data class GoalCompletion(val reminderNotifIds: List<Int>)
