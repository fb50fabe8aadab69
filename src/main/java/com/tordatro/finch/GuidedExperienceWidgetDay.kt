/*
 * Parses and re-serializes one day's goals, and chooses the goal the widget treats as current.
 * That is the first incomplete goal, or the last goal once every goal is completed.
 */
package com.tordatro.finch

import org.json.JSONObject

/** One calendar day in the guided experience (dateString yyyy-MM-dd). */
data class GuidedExperienceWidgetDay(
    val dateString: String,
    val goals: List<GuidedExperienceWidgetGoal>
) {
    companion object {
        fun fromJson(json: JSONObject): GuidedExperienceWidgetDay {
            val arr = json.optJSONArray("goals") ?: org.json.JSONArray()
            val goals = (0 until arr.length()).map { GuidedExperienceWidgetGoal.fromJson(arr.getJSONObject(it)) }
            // optString yields an empty string when dateString is missing, and that matches no day
            // key.
            return GuidedExperienceWidgetDay(json.optString("dateString"), goals)
        }
    }

    /**
     * A day with no goals never counts as completed.
     */
    val allGoalsCompleted: Boolean get() = goals.isNotEmpty() && goals.all { it.isCompleted }

    /** Index of first incomplete goal, or last index if all completed. */
    fun getCurrentGoalIndex(): Int {
        // 0 is returned even though an empty list has no valid index, so getCurrentGoal checks
        // emptiness first and returns null.
        if (goals.isEmpty()) return 0
        val first = goals.indexOfFirst { !it.isCompleted }
        return if (first >= 0) first else goals.lastIndex
    }

    fun getCurrentGoal(): GuidedExperienceWidgetGoal? {
        if (goals.isEmpty()) return null
        val i = getCurrentGoalIndex().coerceIn(0, goals.lastIndex)
        return goals[i]
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("dateString", dateString)
        val arr = org.json.JSONArray()
        for (g in goals) arr.put(g.toJson())
        json.put("goals", arr)
        return json
    }
}
