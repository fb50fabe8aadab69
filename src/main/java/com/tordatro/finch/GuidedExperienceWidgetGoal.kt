/*
 * Wraps one goal's JSON and keeps the original object. toJson then reproduces every field and
 * overrides only isCompleted, the one field completeGoal changes.
 */
package com.tordatro.finch

import app.widget.optNonEmptyString
import org.json.JSONObject

/** One goal (task) for a day. */
data class GuidedExperienceWidgetGoal(
    val bulletUuid: String?,
    val parentBulletUuid: String?,
    var isCompleted: Boolean,
    val goalText: String?,
    val canCompleteFromWidget: Boolean,
    val goalReminderNotifIds: List<Int>,
    val rawJson: JSONObject
) {
    companion object {
        fun fromJson(json: JSONObject): GuidedExperienceWidgetGoal {
            val reminderArr = json.optJSONArray("goalReminderNotifIds")
            // A missing array gives no ids, while a non-integer entry makes getInt throw, which
            // fails the whole load.
            val reminderIds = if (reminderArr != null) (0 until reminderArr.length()).map { reminderArr.getInt(it) } else emptyList()
            return GuidedExperienceWidgetGoal(
                bulletUuid = json.optNonEmptyString("bulletUuid"),
                parentBulletUuid = json.optNonEmptyString("parentBulletUuid"),
                isCompleted = json.optBoolean("isCompleted", false),
                goalText = json.optNonEmptyString("goalText"),
                canCompleteFromWidget = json.optBoolean("canCompleteFromWidget", true),
                goalReminderNotifIds = reminderIds,
                rawJson = json
            )
        }
    }

    /** Serializes this goal with current isCompleted (for updating days[] after completion). */
    fun toJson(): JSONObject {
        // Copying first leaves rawJson untouched, so repeated saves always start from the parsed
        // fields.
        val json = JSONObject(rawJson.toString())
        json.put("isCompleted", isCompleted)
        return json
    }
}
