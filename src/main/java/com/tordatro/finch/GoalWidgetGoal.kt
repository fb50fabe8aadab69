/*
 * Turns one JSON object into an immutable widget goal, filling in defaults for most missing
 * fields, and later builds a Uri for it through GoalWidgetUris. The action string drives both the
 * isComplete/isIncrement flags and the Uri kind.
 */
package com.tordatro.finch

import android.net.Uri
import org.json.JSONObject
import app.widget.GoalProgress
import app.widget.GoalWidgetUris
import app.widget.optStringValue

data class GoalWidgetGoal(
    val bulletUuid: String,
    val parentBulletUuid: String?,
    val text: String,
    val emoji: String?,
    val iconId: String?,
    val glyphId: String?,
    val isCompleted: Boolean,
    val action: String,
    val isPriority: Boolean,
    val timeLabel: String?,
    val reminderNotifIds: List<Int>,
    val counter: GoalProgress? = null,
    val theme: String? = null,
    val cheerIconId: String? = null,
) {
    companion object {
        /**
         * Returns null only when optStringValue yields no bulletUuid. Other fields fall back: text
         * to optString's empty string, booleans to false, and action to "complete".
         */
        fun parse(json: JSONObject): GoalWidgetGoal? {
            val bulletUuid = json.optStringValue("bulletUuid") ?: return null
            // A missing or non-array value gives null here, so the list below is empty and the !!
            // is never reached.
            val idsJson = json.optJSONArray("reminderNotifIds")
            return GoalWidgetGoal(
                bulletUuid = bulletUuid,
                parentBulletUuid = json.optStringValue("parentBulletUuid"),
                text = json.optString("text"),
                emoji = json.optStringValue("emoji"),
                iconId = json.optStringValue("iconId"),
                glyphId = json.optStringValue("glyphId"),
                isCompleted = json.optBoolean("isCompleted"),
                action = json.optString("action", "complete"),
                isPriority = json.optBoolean("isPriority"),
                timeLabel = json.optStringValue("timeLabel"),
                reminderNotifIds = (0 until (idsJson?.length() ?: 0)).map { idsJson!!.getInt(it) },
                counter = json.optJSONObject("counter")?.let {
                    // Missing keys become 0 via optInt, so {"target":5} gives current 0 and target
                    // 5.
                    GoalProgress(current = it.optInt("current"), target = it.optInt("target"))
                },
                theme = json.optStringValue("theme"),
                cheerIconId = json.optStringValue("cheerIconId"),
            )
        }
    }

    /**
     * Also true when the JSON had no action, because parse defaults it to "complete".
     */
    val isComplete: Boolean get() = action == "complete"
    val isIncrement: Boolean get() = action == "increment"

    fun buildUri(source: String?, position: Int?): Uri {
        // Only "openActivity" maps to the "activity" kind; every other action uses "goal".
        val kind = if (action == "openActivity") "activity" else "goal"
        return GoalWidgetUris.buildUri(kind, this, source, position)
    }
}
