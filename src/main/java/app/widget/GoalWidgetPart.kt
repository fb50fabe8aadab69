/*
 * Value record of a part name, its start time in milliseconds and an untyped order list.
 */
package app.widget

data class GoalWidgetPart(
    val part: String,
    val startsAtMs: Long,
    val order: List<Int>,
)
