/*
 * Holds goal actions taken in the widget that the app has not yet absorbed: pending completions,
 * counter tap-increments, "later today" holds and one cheer. Callers mutate the lists in place
 * with `addCompletion` and `addIncrement`, then persist everything with `save`. `load` rebuilds
 * the state from the same `goalWidgetActions` key. The read helpers `progressFor` and
 * `isCompleted` combine a goal's own state with these pending actions, so the widget shows taps
 * before the app sees them. Completions stay as raw JSON objects; the other kinds are typed and
 * written field by field.
 */
package com.tordatro.finch

import android.content.SharedPreferences
import android.util.Log
import app.widget.GoalProgress
import app.widget.GoalWidgetCheer
import app.widget.GoalWidgetIncrement
import app.widget.GoalWidgetLater
import app.widget.optStringValue
import org.json.JSONArray
import org.json.JSONObject

/// Widget-recorded goal actions, stored as one JSON blob in
/// SharedPreferences.
class GoalWidgetActions(
  val completions: MutableList<JSONObject>,
  val increments: MutableList<GoalWidgetIncrement>,
  /// “Later today” holds.
  val laters: MutableList<GoalWidgetLater>,
  /// Pending cheer for a bullet, with an end time.
  var cheer: GoalWidgetCheer?
) {
  /// Effective progress of [goal] on [dateString]: the counter's base plus
  /// pending widget tap-increments ([addIncrement]), capped at the counter's
  /// total. null when the goal has no counter.
  fun progressFor(goal: GoalWidgetGoal, dateString: String): GoalProgress? {
    // A goal without a counter has no progress at all, regardless of pending taps.
    val counter = goal.counter ?: return null
    val count = findIncrement(goal.bulletUuid, dateString)?.count ?: 0
    // For example, with current 3, total 5 and 4 pending taps, progress is min(5, 7) = 5, so extra
    // taps never overshoot the total.
    return GoalProgress(minOf(counter.target, counter.current + count), counter.target)
  }

  /// Pending widget tap-increment for (date, bullet), if any.
  fun findIncrement(bulletUuid: String, dateString: String): GoalWidgetIncrement? =
    increments.firstOrNull { it.dateString == dateString && it.bulletUuid == bulletUuid }

  /// Whether [goal] counts as done on [dateString]: already completed, a
  /// completion is pending, or its counter progress is complete.
  fun isCompleted(goal: GoalWidgetGoal, dateString: String): Boolean {
    // A goal already completed in its own state skips both pending checks.
    if (!goal.isCompleted) {
      if (completions.any { it.optString("dateString") == dateString &&
          it.optString("bulletUuid") == goal.bulletUuid }
      ) return true
      val progress = progressFor(goal, dateString)
      // A goal with no counter and no pending completion counts as not done.
      if (progress == null || !progress.isComplete) return false
    }
    return true
  }

  /// Marks the goal done: drops any “later today” hold of the bullet, then
  /// records the pending completion unless it is already pending.
  fun addCompletion(dateString: String, bulletUuid: String, parentBulletUuid: String?, tappedAtMs: Long) {
    // Holds are removed for every date of this bullet, not only `dateString`.
    laters.removeAll { isLaterOfBullet(bulletUuid, it) }
    // Keeps at most one completion per (date, bullet); a repeat tap leaves the first `tappedAtMs`
    // in place.
    if (completions.any { it.optString("dateString") == dateString &&
        it.optString("bulletUuid") == bulletUuid }
    ) return
    completions.add(JSONObject().apply {
      put("dateString", dateString)
      put("bulletUuid", bulletUuid)
      // The parent key is omitted when null, matching how `save` writes increments.
      parentBulletUuid?.let { put("parentBulletUuid", it) }
      put("tappedAtMs", tappedAtMs)
    })
  }

  /// Bumps (date, bullet)'s cumulative count by one, appending the row
  /// if absent. Also drops any “later today” hold of the bullet.
  fun addIncrement(dateString: String, bulletUuid: String, parentBulletUuid: String?, tappedAtMs: Long) {
    laters.removeAll { isLaterForBullet(bulletUuid, it) }
    // Rows are unique per (date, bullet), so the first match is the only one.
    val index = increments.indexOfFirst { it.dateString == dateString && it.bulletUuid == bulletUuid }
    if (index < 0) {
      increments.add(GoalWidgetIncrement(dateString, bulletUuid, parentBulletUuid, 1, tappedAtMs))
    } else {
      val existing = increments[index]
      // For example, a row with count 2 becomes 3 and takes the newest tap time.
      increments[index] = existing.copy(count = existing.count + 1, tappedAtMs = tappedAtMs)
    }
  }

  /**
   * Overwrites the whole blob, so every list must be complete before saving.
   */
  fun save(prefs: SharedPreferences) {
    val root = JSONObject()
    // Completions are written as the stored JSON objects, without field mapping.
    root.put("completions", JSONArray(completions))
    root.put("increments", JSONArray(increments.map { increment ->
      JSONObject().apply {
        put("dateString", increment.dateString)
        put("bulletUuid", increment.bulletUuid)
        increment.parentBulletUuid?.let { put("parentBulletUuid", it) }
        put("count", increment.count)
        put("tappedAtMs", increment.tappedAtMs)
      }
    }))
    root.put("laters", JSONArray(laters.map { later ->
      JSONObject().apply {
        put("dateString", later.dateString)
        put("bulletUuid", later.bulletUuid)
        put("untilMs", later.untilMs)
        put("atMs", later.atMs)
        later.part?.let { put("part", it) }
        later.position?.let { put("position", it) }
        // `logged` is written only when true; `load` reads a missing key as false.
        if (later.logged) put("logged", true)
      }
    }))
    // With no cheer, the key is left out and `load` yields null.
    cheer?.let { c ->
      root.put("cheer", JSONObject().apply {
        put("dateString", c.dateString)
        put("bulletUuid", c.bulletUuid)
        put("untilMs", c.untilMs)
      })
    }
    // apply() writes asynchronously; the in-memory object stays the current state.
    prefs.edit().putString("goalWidgetActions", root.toString()).apply()
  }

  companion object {
    fun empty() = GoalWidgetActions(mutableListOf(), mutableListOf(), mutableListOf(), null)

    fun load(prefs: SharedPreferences): GoalWidgetActions {
      val raw = prefs.getString("goalWidgetActions", null)
      // A missing or empty string means there are no pending actions.
      if (raw.isNullOrEmpty()) return empty()
      // Any parse error, such as malformed JSON or a non-object array entry, discards every stored
      // action and returns an empty state.
      return try {
        val root = JSONObject(raw)
        val completions = root.optJSONArray("completions") ?: JSONArray()
        val increments = root.optJSONArray("increments") ?: JSONArray()
        val laters = root.optJSONArray("laters") ?: JSONArray()
        val cheer = root.optJSONObject("cheer")
        GoalWidgetActions(
          completions = (0 until completions.length()).map { completions.getJSONObject(it) }.toMutableList(),
          increments = (0 until increments.length()).map { index ->
            val item = increments.getJSONObject(index)
            // Missing fields become "" for strings and 0 for numbers.
            GoalWidgetIncrement(
              dateString = item.optString("dateString"),
              bulletUuid = item.optString("bulletUuid"),
              parentBulletUuid = item.optStringValue("parentBulletUuid"),
              count = item.optInt("count"),
              tappedAtMs = item.optLong("tappedAtMs")
            )
          }.toMutableList(),
          laters = (0 until laters.length()).map { index ->
            val item = laters.getJSONObject(index)
            GoalWidgetLater(
              dateString = item.optString("dateString"),
              bulletUuid = item.optString("bulletUuid"),
              untilMs = item.optLong("untilMs"),
              atMs = item.optLong("atMs"),
              part = item.optStringValue("part"),
              position = if (item.has("position")) item.optInt("position") else null,
              logged = item.optBoolean("logged")
            )
          }.toMutableList(),
          cheer = cheer?.let {
            GoalWidgetCheer(
              dateString = it.optString("dateString"),
              bulletUuid = it.optString("bulletUuid"),
              untilMs = it.optLong("untilMs")
            )
          }
        )
      } catch (e: Exception) {
        Log.e("GoalWidget", "Error parsing goal widget actions", e)
        empty()
      }
    }

    /**
     * Matches a hold by bullet alone, for any date.
     */
    private fun isLaterOfBullet(bulletUuid: String, later: GoalWidgetLater): Boolean =
      later.bulletUuid == bulletUuid

    private fun isLaterForBullet(bulletUuid: String, later: GoalWidgetLater): Boolean =
      later.bulletUuid == bulletUuid
  }
}
