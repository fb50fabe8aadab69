/*
 * Parses the JSON blob under `goalWidgetData` into an immutable snapshot of days, their goals and
 * parts, theme palettes and a debug clock offset. `load` returns null instead of a partial
 * snapshot when the blob is missing or fails to parse. Callers then pick the active day with
 * `findDay` and colours with `paletteFor`. The companion's clock helpers shift times by the
 * snapshot's offset, and treat a null snapshot as offset 0.
 */
package com.tordatro.finch

import android.content.SharedPreferences
import android.util.Log
import app.widget.GoalWidgetDay
import app.widget.GoalWidgetPart
import org.json.JSONArray
import org.json.JSONObject

/// Parsed snapshot of the goal widget data stored in SharedPreferences.
data class GoalWidgetData(
  val days: List<GoalWidgetDay>,
  /// Theme palettes by theme id.
  val palettes: Map<String, GoalWidgetPalette>,
  /// Debug clock offset added to "now" by [clockWithOffset].
  val debugClockOffsetMs: Long
) {
  /// The first day active at [now]; null when none is.
  fun findDay(now: Long): GoalWidgetDay? =
    days.find { it.isActiveAt(now) }

  /// [goal]'s theme colors; unknown/absent theme ids fall back to the
  /// default palette.
  fun paletteFor(goal: GoalWidgetGoal): GoalWidgetPalette =
    goal.theme?.let(palettes::get) ?: GoalWidgetPalette.defaultPalette

  companion object {
    /**
     * Returns null for a missing or empty value, and for any exception thrown while parsing.
     */
    fun load(prefs: SharedPreferences): GoalWidgetData? {
      val json = prefs.getString("goalWidgetData", null)
      if (json.isNullOrEmpty()) return null
      return try {
        val root = JSONObject(json)
        // Missing top-level keys fall back to an empty days array, no palettes and offset 0.
        val daysArray = root.optJSONArray("days") ?: JSONArray()
        val palettesObject = root.optJSONObject("palettes")
        val debugClockOffsetMs = root.optLong("debugClockOffsetMs")
        val palettes = mutableMapOf<String, GoalWidgetPalette>()
        // Each key of the palettes object becomes a theme id, and each value must be a JSON object
        // or parsing fails.
        palettesObject?.keys()?.forEach { key ->
          palettes[key] = GoalWidgetPalette.parse(palettesObject.getJSONObject(key))
        }
        val days = mutableListOf<GoalWidgetDay>()
        for (i in 0 until daysArray.length()) {
          val dayJson = daysArray.getJSONObject(i)
          val goalsArray = dayJson.optJSONArray("goals") ?: JSONArray()
          val partsArray = dayJson.optJSONArray("parts") ?: JSONArray()
          // Missing day fields become "" and 0; `startsAtMs` and `endsAtMs` feed `isActiveAt` in
          // `findDay`.
          val dateString = dayJson.optString("dateString")
          val startsAtMs = dayJson.optLong("startsAtMs")
          val endsAtMs = dayJson.optLong("endsAtMs")

          val goals = mutableListOf<GoalWidgetGoal>()
          for (j in 0 until goalsArray.length()) {
            val goalJson = goalsArray.getJSONObject(j)
            // The parser signals a goal it cannot read by returning null rather than throwing.
            val parsed = GoalWidgetGoal.parse(goalJson)
            if (parsed != null) {
              // Both branches add one entry, so `goals` always has the same length as the JSON
              // array.
              goals.add(parsed)
            } else {
              // Unparseable goal: keep a completed placeholder row in its place.
              goals.add(GoalWidgetGoal(
                bulletUuid = "",
                parentBulletUuid = null,
                text = "",
                emoji = null,
                iconId = null,
                glyphId = null,
                isCompleted = true,
                action = "complete",
                isPriority = false,
                timeLabel = null,
                reminderNotifIds = emptyList(),
                counter = null
              ))
            }
          }

          val parts = mutableListOf<GoalWidgetPart>()
          for (j in 0 until partsArray.length()) {
            val partJson = partsArray.getJSONObject(j)
            // A missing `order` gives an empty list, and a non-integer entry throws, which fails
            // the whole load.
            val orderArray = partJson.optJSONArray("order") ?: JSONArray()
            val order = mutableListOf<Int>()
            for (k in 0 until orderArray.length()) {
              order.add(orderArray.getInt(k))
            }
            parts.add(GoalWidgetPart(
              part = partJson.optString("part"),
              startsAtMs = partJson.optLong("startsAtMs"),
              order = order
            ))
          }
          days.add(GoalWidgetDay(
            dateString = dateString,
            startsAtMs = startsAtMs,
            endsAtMs = endsAtMs,
            goals = goals,
            parts = parts,
            streakReminderNotifId = if (dayJson.has("streakReminderNotifId"))
              dayJson.getInt("streakReminderNotifId")
            else null
          ))
        }
        GoalWidgetData(days, palettes, debugClockOffsetMs)
      } catch (e: Exception) {
        // Logged, and null is returned so that no partially parsed snapshot is used.
        Log.e("GoalWidget", "Error parsing goal widget data", e)
        null
      }
    }

    /// [now] shifted by the debug clock offset of [data].
    fun clockWithOffset(data: GoalWidgetData?, now: Long = System.currentTimeMillis()): Long =
      now + (data?.debugClockOffsetMs ?: 0L)

    /// Inverse of [clockWithOffset].
    fun subtractOffset(data: GoalWidgetData?, ms: Long): Long =
      ms - (data?.debugClockOffsetMs ?: 0L)
  }
}
