/*
 * Builds a click-target URI from a fixed scheme and authority with message=GoalWidget and target,
 * then adds the goal's UUID, its parent if present, part and position only when given. For
 * example, buildUri("x", position = 2) adds query ?message=GoalWidget&target=x&position=2.
 */
package app.widget

import android.net.Uri
import com.tordatro.finch.GoalWidgetGoal

/**
 * Builds the `FinchGoalWidgetProvider://message?...` URIs used by the goal
 * widget's click targets.
 */
internal object GoalWidgetUris {
    fun buildUri(
        target: String,
        goal: GoalWidgetGoal? = null,
        part: String? = null,
        position: Int? = null,
    ): Uri {
        return Uri.Builder()
            .scheme("FinchGoalWidgetProvider")
            .authority("message")
            .appendQueryParameter("message", "GoalWidget")
            .appendQueryParameter("target", target)
            .apply {
                goal?.also {
                    appendQueryParameter("goal", it.bulletUuid)
                    it.parentBulletUuid?.let { parentBulletUuid ->
                        appendQueryParameter("parent", parentBulletUuid)
                    }
                }
                part?.let { appendQueryParameter("part", it) }
                position?.let { appendQueryParameter("position", it.toString()) }
            }
            .build()
    }
}
