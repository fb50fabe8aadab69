/*
 * Holds the widget's snapshot of a guided experience, stored as JSON in SharedPreferences under
 * "guidedExperienceWidgetData". It is read with load, which calls fromJson and the day, goal and
 * pending-completion parsers. completeGoal is the one mutation: it works out today's day key from
 * the start-of-day hour, finds that day's current goal, marks it completed and queues a pending
 * completion. The caller must then call save to persist the change. save starts from a copy of
 * rawJson, so top-level keys this class does not model survive, and it rewrites only days and
 * pendingCompletions.
 */
package com.tordatro.finch

import android.content.SharedPreferences
import android.util.Log
import app.widget.GoalCompletion
import app.widget.optNonEmptyString
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Calendar
import java.util.TimeZone

data class GuidedExperienceWidgetData(
    val guidedAreaUuid: String?,
    val experienceTitle: String?,
    val backgroundColorHex: String?,
    val illustrationAssetName: String?,
    val illustrationDoneAssetName: String?,
    val nextCheckInAtDateString: String?,
    private val startDayHour: Int?,
    val days: List<GuidedExperienceWidgetDay>,
    val pendingCompletions: MutableList<GuidedExperienceWidgetPendingCompletion>,
    val rawJson: JSONObject
) {
    /** Start-of-day hour; defaults to 4 when null or missing. */
    val effectiveStartDayHour: Int get() = startDayHour ?: 4

    /** True when a guided area UUID is set. */
    val hasGuidedAreaUuid: Boolean get() = !guidedAreaUuid.isNullOrEmpty()

    /** True when the next check-in time has been reached at [nowMillis]. */
    fun isCheckInDue(nowMillis: Long = System.currentTimeMillis()): Boolean {
        // This is null when nextCheckInAtDateString is missing or unparseable, so a missing
        // check-in time never counts as due.
        val nextCheckIn = getNextCheckInMillis()
        return nextCheckIn != null && nowMillis >= nextCheckIn
    }

    /** True when the given day is after the last day in [days]. */
    fun isBeyondLastDay(dateString: String): Boolean {
        // Without a guided area, or with no days at all, no date is treated as past the end.
        if (!hasGuidedAreaUuid || days.isEmpty()) return false
        // Plain string comparison orders zero-padded, fixed-width yyyy-MM-dd keys chronologically,
        // so the largest string is the latest day.
        val lastDayString = days.maxOf { it.dateString }
        return dateString > lastDayString
    }

    companion object {
        fun fromJson(json: JSONObject): GuidedExperienceWidgetData {
            // A missing array is treated as empty. getJSONObject throws on a non-object element,
            // and load catches that.
            val daysArr = json.optJSONArray("days") ?: org.json.JSONArray()
            val days = (0 until daysArr.length()).map { GuidedExperienceWidgetDay.fromJson(daysArr.getJSONObject(it)) }
            val pendingArr = json.optJSONArray("pendingCompletions") ?: org.json.JSONArray()
            val pending = (0 until pendingArr.length())
                .map { GuidedExperienceWidgetPendingCompletion.fromJson(pendingArr.getJSONObject(it)) }
                .toMutableList()
            // No default: null means absent/null → effectiveStartDayHour defaults to 4
            val startOfDay = if (json.has("startDayHour") && !json.isNull("startDayHour")) {
                json.optInt("startDayHour", 4)
            } else null
            return GuidedExperienceWidgetData(
                guidedAreaUuid = json.optNonEmptyString("guidedAreaUuid"),
                experienceTitle = json.optNonEmptyString("experienceTitle"),
                backgroundColorHex = json.optNonEmptyString("backgroundColorHex"),
                illustrationAssetName = json.optNonEmptyString("illustrationAssetName"),
                illustrationDoneAssetName = json.optNonEmptyString("illustrationDoneAssetName"),
                nextCheckInAtDateString = json.optNonEmptyString("nextCheckInAtDateString"),
                startDayHour = startOfDay,
                days = days,
                pendingCompletions = pending,
                rawJson = json
            )
        }

        fun load(prefs: SharedPreferences): GuidedExperienceWidgetData? {
            // A missing key or an empty string yields null. Any parse failure is logged and also
            // yields null rather than throwing.
            val str = prefs.getString("guidedExperienceWidgetData", null) ?: return null
            if (str.isEmpty()) return null
            return try {
                fromJson(JSONObject(str))
            } catch (e: Exception) {
                Log.e("GuidedExperienceWidget", "Failed to parse widget data", e)
                null
            }
        }

        /** Parse ISO dateString to epoch millis. */
        fun parseToEpochMillis(s: String?): Long? {
            if (s.isNullOrEmpty()) return null
            try {
                // Instant.parse needs an explicit offset such as Z. Offset-less strings fail here
                // and fall through to the local-time patterns below.
                return Instant.parse(s).toEpochMilli()
            } catch (e: Exception) {}
            val formats = listOf(
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss"
            )
            for (format in formats) {
                try {
                    // Parsing is strict and uses the device's default time zone. The millisecond
                    // pattern is tried first, and each failure is swallowed before the next
                    // pattern is tried.
                    val sdf = SimpleDateFormat(format, java.util.Locale.US).apply { isLenient = false; timeZone = TimeZone.getDefault() }
                    return sdf.parse(s)?.time
                } catch (e: Exception) {}
            }
            return null
        }

        /** Format the current calendar instant as yyyy-MM-dd using [startDayHour] (0 = calendar day). */
        fun formatDayKey(startDayHour: Int, calendar: Calendar = Calendar.getInstance()): String {
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            val target = calendar.clone() as Calendar
            // Before the start hour, the time still belongs to the previous day. With a start hour
            // of 4, 02:30 gives yesterday's key and 04:00 gives today's. A start hour of 0, or
            // anything outside 1..19, never shifts.
            if (startDayHour in 1..19 && currentHour < startDayHour) {
                target.add(Calendar.DAY_OF_YEAR, -1)
            }
            // Locale.US keeps the digits ASCII, so the keys stay comparable with the stored
            // dateString values.
            return "%04d-%02d-%02d".format(
                java.util.Locale.US,
                target.get(Calendar.YEAR),
                target.get(Calendar.MONTH) + 1,
                target.get(Calendar.DAY_OF_MONTH)
            )
        }

        /** Start of the calendar day for dateString at startDayHour (0 = start of civil day). Null if dateString is not yyyy-MM-dd. */
        fun dateToMillis(dateString: String, startDayHour: Int): Long? {
            val parts = dateString.split("-")
            // Exactly three integer parts are required. Ranges are not checked, and a default
            // Calendar is lenient, so a month of 13 rolls into the next year.
            if (parts.size != 3) return null
            val year = parts[0].toIntOrNull() ?: return null
            val month = parts[1].toIntOrNull() ?: return null
            val day = parts[2].toIntOrNull() ?: return null
            // Every field from the date down to milliseconds is overwritten, so only the given
            // date and hour in the default time zone remain.
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month - 1)
            cal.set(Calendar.DAY_OF_MONTH, day)
            cal.set(Calendar.HOUR_OF_DAY, startDayHour)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }
    }

    fun getNextCheckInMillis(): Long? = parseToEpochMillis(nextCheckInAtDateString)

    /** Find the day entry for the given dateString (yyyy-MM-dd). */
    fun findDay(dateString: String): GuidedExperienceWidgetDay? = days.find { it.dateString == dateString }

    /** Mutates in-memory data: marks current goal completed and adds to pendingCompletions (caller must persist if desired). Returns null if cannot complete. */
    fun completeGoal(): GoalCompletion? {
        // Every guard before the isCompleted assignment returns null without changing any state.
        if (!hasGuidedAreaUuid || isCheckInDue()) return null
        // The start hour defaults to 4, so shortly after midnight the previous day's goals are
        // still the ones completed.
        val todayKey = formatDayKey(effectiveStartDayHour)
        if (isBeyondLastDay(todayKey)) return null
        val day = days.find { it.dateString == todayKey } ?: return null
        if (day.allGoalsCompleted || day.goals.isEmpty()) return null
        // With goals present and not all completed, this is the first incomplete goal.
        val currentIndex = day.getCurrentGoalIndex()
        if (currentIndex < 0 || currentIndex >= day.goals.size) return null
        val goal = day.goals[currentIndex]
        if (goal.isCompleted) return null
        if (!goal.canCompleteFromWidget) return null
        val bulletUuid = goal.bulletUuid ?: return null
        if (bulletUuid.isEmpty()) return null
        val reminderNotifIds = goal.goalReminderNotifIds
        goal.isCompleted = true
        // A pending entry is skipped when the same day already has one for this bullet, or for the
        // same non-null parent. Two goals sharing a parent on one day therefore queue only one
        // entry, though both are marked completed.
        val alreadyPending = pendingCompletions.any {
            it.dateString == todayKey && (it.bulletUuid == bulletUuid || (goal.parentBulletUuid != null && it.parentBulletUuid == goal.parentBulletUuid))
        }
        if (!alreadyPending) {
            pendingCompletions.add(GuidedExperienceWidgetPendingCompletion(todayKey, bulletUuid, goal.parentBulletUuid))
        }
        // The reminder notification ids are captured from the goal that was just completed.
        return GoalCompletion(reminderNotifIds)
    }

    fun save(prefs: SharedPreferences) {
        // Round-tripping through toString copies rawJson so it is never mutated. apply() writes
        // the preferences asynchronously.
        val json = JSONObject(rawJson.toString())
        val daysArr = org.json.JSONArray()
        for (day in days) daysArr.put(day.toJson())
        json.put("days", daysArr)
        val pendingArr = org.json.JSONArray()
        for (pc in pendingCompletions) pendingArr.put(pc.toJson())
        json.put("pendingCompletions", pendingArr)
        prefs.edit().putString("guidedExperienceWidgetData", json.toString()).apply()
    }
}
