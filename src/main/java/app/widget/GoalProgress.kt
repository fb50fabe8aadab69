/*
 * A goal's counter progress, the same type as the goal widget's day progress.
 */
package app.widget

typealias GoalProgress = widget.GoalWidgetProgress
