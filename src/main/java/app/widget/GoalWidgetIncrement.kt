/*
 * Value record linking a bullet, optional parent and date string to a count and tap time.
 */
package app.widget

data class GoalWidgetIncrement(
    val dateString: String,
    val bulletUuid: String,
    val parentBulletUuid: String?,
    val count: Int,
    val tappedAtMs: Long,
)
