/*
 * Turns the widget's JSON payload into a list of StreakWidgetEntry values and answers time lookups
 * over that list. decodeTimeline parses the top-level entries. When the first checked-in day's
 * dateString is in the engaged set, it replaces the timeline entries inside that day's atMs range
 * with the day's own entries. markDateEngaged keeps such a set of date strings in
 * SharedPreferences under widgetEngagedDateStrings. latestEntryAtOrBefore and firstTimeAfter then
 * pick, from a decoded list, the entry for nowMs and the next entry time after it.
 */
package app.widget

import android.content.SharedPreferences
import android.util.Log
import org.json.JSONObject

/**
 * Decodes the widget timeline JSON. The entries of the first checked-in day in the leading run of
 * engaged days are spliced over the same time window of the decoded timeline.
 */
internal object StreakTimeline {

    /**
     * Returns null for null or empty input, an empty entries array, or any parse error, which is
     * logged. A missing atMs in any single entry fails the whole decode, because parseEntry's
     * getLong throws.
     */
    fun decodeTimeline(
        json: String?,
        engagedDateStrings: Set<String>
    ): List<StreakWidgetEntry>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val root = JSONObject(json)
            val timeline = root.getJSONArray("entries").let { arr ->
                (0 until arr.length()).map { parseEntry(arr.getJSONObject(it)) }
            }
            // This return leaves decodeTimeline itself, not just the try expression.
            if (timeline.isEmpty()) return null

            // Take the leading run of checked-in days whose dates are engaged; without one, the
            // decoded timeline is used as is.
            val checkedInDays = root.optJSONArray("checkedInDays")?.let { arr ->
                (0 until arr.length()).map { arr.getJSONObject(it) }
            } ?: emptyList()
            val engagedLeadingWeek = checkedInDays
                .takeWhile { engagedDateStrings.contains(it.optString("dateString")) }
                .firstOrNull() ?: return timeline

            // Splice the engaged day's entries over the same time window of the timeline; entries
            // outside that window are kept.
            val engagedEntries = engagedLeadingWeek.getJSONArray("entries").let { arr ->
                (0 until arr.length()).map { parseEntry(arr.getJSONObject(it)) }
            }
            if (engagedEntries.isEmpty()) return timeline
            // Example: a timeline at 0, 10, 20, 30 with engaged entries at 12 and 18 gives the
            // window 12..18, so the result is 0, 10, 12, 18, 30. Both filters are strict, so 20
            // and any timeline entry exactly at 12 or 18 are dropped.
            val windowStart = engagedEntries.minOf { it.atMs }
            val windowEnd = engagedEntries.maxOf { it.atMs }
            val kept = timeline.filter { it.atMs < windowStart } +
                engagedEntries +
                timeline.filter { it.atMs > windowEnd }
            kept
        } catch (e: Exception) {
            Log.e("StreakWidget", "Failed to decode timeline", e)
            null
        }
    }

    /**
     * Only atMs is required. The other keys become null when absent or JSON null, and colors go
     * through parseArgbColor, so a malformed color yields null rather than an error.
     */
    internal fun parseEntry(json: JSONObject) = StreakWidgetEntry(
        atMs = json.getLong("atMs"),
        fullFrameId = json.optStringOrNull("fullFrameId"),
        backgroundId = json.optStringOrNull("backgroundId"),
        thoughtBubbleId = json.optStringOrNull("thoughtBubbleId"),
        poseId = json.optStringOrNull("poseId"),
        text = json.optStringOrNull("text"),
        streak = if (json.has("streak")) json.getInt("streak") else null,
        badgeIconId = json.optStringOrNull("badgeIconId"),
        backgroundColor = json.optStringOrNull("backgroundColor").parseArgbColor(),
        badgeColor = json.optStringOrNull("badgeColor").parseArgbColor(),
        badgeTextColor = json.optStringOrNull("badgeTextColor").parseArgbColor(),
    )

    /** Latest entry whose atMs <= nowMs, else the earliest one; throws if the timeline is empty. */
    fun latestEntryAtOrBefore(timeline: List<StreakWidgetEntry>, nowMs: Long): StreakWidgetEntry =
        timeline.filter { it.atMs <= nowMs }.maxByOrNull { it.atMs }
            ?: timeline.minBy { it.atMs }

    /** atMs of the next entry strictly after nowMs. */
    fun firstTimeAfter(timeline: List<StreakWidgetEntry>, nowMs: Long): Long? =
        timeline.map { it.atMs }.filter { it > nowMs }.minOrNull()

    /** Wire "#RRGGBBAA" → ARGB Int; null when absent/malformed. */
    fun String?.parseArgbColor(): Int? {
        // Accepts exactly '#' plus eight hex digits, so the shorter #RRGGBB form returns null.
        if (this == null || length != 9 || !startsWith("#")) return null
        // Example: "#FF000080" parses to 0xFF000080. The low byte 0x80 moves to the top and RGB
        // shifts down, giving 0x80FF0000, which is negative as an Int.
        val rgba = substring(1).toLongOrNull(16) ?: return null
        // wire is 0xRRGGBBAA (alpha last) → Android needs 0xAARRGGBB (alpha first)
        return (((rgba and 0xFF).shl(24)) or (rgba shr 8)).toInt()
    }

    /** Records dateString as engaged, keeping at most 8 dates. Returns false if it was already
     *  engaged. */
    fun markDateEngaged(prefs: SharedPreferences, dateString: String): Boolean {
        // A missing key reads as an empty set.
        val dates = prefs.getStringSet("widgetEngagedDateStrings", null) ?: emptySet()
        if (dates.contains(dateString)) return false
        // Set plus appends the new date last, so takeLast(8) always keeps it. The other seven kept
        // follow the stored set's iteration order.
        val updated = (dates + dateString).toList().takeLast(8).toSet()
        // apply writes asynchronously, so the returned true does not wait for the write to finish.
        prefs.edit().putStringSet("widgetEngagedDateStrings", updated).apply()
        return true
    }

    /**
     * An explicit JSON null gives null instead of a string, and getString returns non-string
     * values in their string form.
     */
    private fun JSONObject.optStringOrNull(key: String): String? =
        if (has(key) && !isNull(key)) getString(key) else null
}
