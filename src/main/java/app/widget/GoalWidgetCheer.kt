package app.widget

/**
 * A cheer on the goal widget for a bullet, shown until [untilMs].
 */
data class GoalWidgetCheer(
    val dateString: String,
    val bulletUuid: String,
    val untilMs: Long,
)
