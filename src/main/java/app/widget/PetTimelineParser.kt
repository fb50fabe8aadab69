/*
 * Reads a pet widget timeline that is stored as a JSON string in SharedPreferences, decodes it
 * into entries, and picks the entry to show at a given time. readTimeline fetches the JSON and an
 * optional anchor, parseTimeline builds the payload and skips array items that are not objects,
 * and parseEntry fills each entry. An entry without atMs gets its time from the anchor plus its
 * hour offset. selectEntry then chooses among the decoded entries. Any exception during decoding
 * yields null, never a partial payload.
 */
package app.widget

import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses and selects pet widget timeline entries from SharedPreferences / JSON.
 */
object PetTimelineParser {
  @Throws(JSONException::class)
  fun parseEntry(json: JSONObject, anchorMs: Long? = null): PetWidgetTimelineEntry {
    // An explicit atMs wins; otherwise the time is derived, e.g. anchor 1_000_000 with hourOffset
    // 2 gives 1_000_000 + 7_200_000 = 8_200_000.
    val atMs = if (json.has("atMs")) json.getLong("atMs") else resolveAtMs(json, anchorMs)
    return PetWidgetTimelineEntry(
      atMs = atMs,
      backgroundId = json.getString("backgroundId"),
      poseId = optTrimmedString(json, "poseId"),
      micropetId = optTrimmedString(json, "micropetId"),
      overlay = json.getString("overlay"),
      theme = json.getString("theme"),
      energy = optInteger(json, "energy"),
      maxEnergy = optInteger(json, "maxEnergy"),
      ctaText = optTrimmedString(json, "ctaText"),
      speechText = optTrimmedString(json, "speechText"),
      titleText = optTrimmedString(json, "titleText"),
      fullFrameId = optTrimmedString(json, "fullFrameId"),
      giftLayerId = optTrimmedString(json, "giftLayerId"),
      tapSource = optTrimmedString(json, "tapSource"),
      shadeMultiplyRgb = optInteger(json, "shadeMultiplyRgb"),
      wonderlandBig = json.optBoolean("wonderlandBig", false),
    )
  }

  /** Decodes timeline JSON. Returns null on blank or malformed JSON. */
  fun parseTimeline(json: String?, anchorMs: Long?): PetWidgetTimelinePayload? {
    if (json.isNullOrBlank()) return null
    return try {
      val root = JSONObject(json)
      val entriesArr = root.optJSONArray("entries")
      val entries = mutableListOf<PetWidgetTimelineEntry>()
      if (entriesArr != null) {
        for (i in 0 until entriesArr.length()) {
          // A missing required string such as backgroundId or overlay throws inside parseEntry,
          // and the catch below then discards the whole timeline.
          val item = entriesArr.optJSONObject(i) ?: continue
          entries.add(parseEntry(item, anchorMs))
        }
      }
      PetWidgetTimelinePayload(
        schemaVersion = root.optInt("schemaVersion", 1),
        entries = entries,
      )
    } catch (e: Exception) {
      Log.w("PetWidget", "Failed to decode pet widget timeline JSON", e)
      null
    }
  }

  /**
   * Latest entry with [PetWidgetTimelineEntry.atMs] <= nowMs, else the first entry.
   * Null when the timeline has no entries.
   */
  fun selectEntry(
    payload: PetWidgetTimelinePayload,
    nowMs: Long,
  ): PetWidgetTimelineEntry? {
    var best: PetWidgetTimelineEntry? = null
    for (entry in payload.entries) {
      // Entries need not be sorted: with atMs 30, 10, 20 and nowMs 25 the result is 20; with nowMs
      // 5 none qualify and the first listed entry (30) is returned.
      if (entry.atMs <= nowMs) {
        // The strict comparison keeps the earlier-listed entry when two share the same atMs.
        if (best == null || entry.atMs > best.atMs) best = entry
      }
    }
    return best ?: payload.entries.firstOrNull()
  }

  private fun resolveAtMs(entry: JSONObject, anchorMs: Long?): Long {
    // Without a stored anchor, times are relative to the clock at parse time, so each parse shifts
    // them.
    val base = anchorMs ?: System.currentTimeMillis()
    // The Int offset is multiplied by a Long constant, so large offsets do not overflow Int.
    return base + entry.optInt("hourOffset", 0) * 3_600_000L
  }

  /**
   * The anchor is stored as a string; a missing, blank or non-numeric value gives null.
   */
  fun readAnchorMs(prefs: SharedPreferences): Long? =
    prefs.getString("petWidgetTimelineAnchorMs", null)?.trim()?.toLongOrNull()

  fun readTimeline(prefs: SharedPreferences): PetWidgetTimelinePayload? {
    val json = prefs.getString("petWidgetTimelineJson", null)
    return parseTimeline(json, anchorMs = readAnchorMs(prefs))
  }

  /**
   * Distinguishes absent or JSON null (null) from a present value; a non-numeric present value
   * becomes 0 through optInt.
   */
  private fun optInteger(json: JSONObject, key: String): Int? =
    if (json.has(key) && !json.isNull(key)) json.optInt(key) else null

  /** The trimmed string at [key], or null when it is missing, JSON null or blank. */
  private fun optTrimmedString(json: JSONObject, key: String): String? =
    if (json.has(key) && !json.isNull(key)) {
      json.optString(key, "").trim().takeIf { it.isNotEmpty() }
    } else {
      null
    }
}
