/*
 * Value record of a bullet, date string and two millisecond times, with defaulted part, position
 * and logged flag.
 */
package app.widget

data class GoalWidgetLater(
    val dateString: String,
    val bulletUuid: String,
    val untilMs: Long,
    val atMs: Long,
    val part: String? = null,
    val position: Int? = null,
    val logged: Boolean = false,
)
