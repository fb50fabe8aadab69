/*
 * Records one goal completed from the widget, keyed by day key, bullet and optional parent. The
 * list lives in the same stored JSON as the days, and completeGoal checks it to avoid duplicate
 * entries.
 */
package com.tordatro.finch

import app.widget.optNonEmptyString
import org.json.JSONObject

/** A completed goal to be synced to the main app when it next opens. */
data class GuidedExperienceWidgetPendingCompletion(
    val dateString: String,
    val bulletUuid: String,
    val parentBulletUuid: String?
) {
    companion object {
        fun fromJson(json: JSONObject): GuidedExperienceWidgetPendingCompletion {
            return GuidedExperienceWidgetPendingCompletion(
                dateString = json.optString("dateString"),
                bulletUuid = json.optString("bulletUuid"),
                parentBulletUuid = json.optNonEmptyString("parentBulletUuid")
            )
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("dateString", dateString)
        json.put("bulletUuid", bulletUuid)
        // The parent key is left out when null rather than written as a JSON null.
        if (parentBulletUuid != null) json.put("parentBulletUuid", parentBulletUuid)
        return json
    }
}
