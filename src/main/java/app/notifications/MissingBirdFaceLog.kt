/*
 * Keeps a bounded JSON list of bird face images that could not be loaded, stored as one string in
 * shared preferences. appendMissingBirdFaceLog adds an entry and trims the list to the 100 newest.
 * takeMissingBirdFaceLog returns all entries as maps and removes the stored list, so each entry is
 * handed out once.
 */
package app.notifications

import android.content.Context
import org.json.JSONArray
import org.json.JSONException

object MissingBirdFaceLog {
    fun appendMissingBirdFaceLog(context: Context, accountId: String, birdFaceExpression: String) {
        val sharedPreferences = context.getSharedPreferences(
            "finch_app_shared_storage",
            Context.MODE_PRIVATE,
        )
        val entry = MissingBirbFaceImageLogEntry(
            accountId = accountId,
            birdFaceExpression = birdFaceExpression,
            timestampMs = System.currentTimeMillis(),
        )
        val array = parseLogArray(
            sharedPreferences.getString("good_vibes_missing_bird_face_image_log", null),
        )
        array.put(entry.toJson())
        // Removing from the front drops the oldest entries first; at 101 entries, exactly one is
        // removed.
        while (array.length() > MISSING_BIRD_FACE_LOG_MAX_ENTRIES) {
            array.remove(0)
        }
        sharedPreferences.edit()
            .putString("good_vibes_missing_bird_face_image_log", array.toString())
            .apply()
    }

    /**
     * Throws JSONException when a stored element lacks one of the three fields or its timestamp is
     * not a number; by then the stored key has already been removed.
     */
    @Throws(JSONException::class)
    fun takeMissingBirdFaceLog(context: Context): List<Map<String, Any>> {
        val sharedPreferences = context.getSharedPreferences(
            "finch_app_shared_storage",
            Context.MODE_PRIVATE,
        )
        val array = parseLogArray(
            sharedPreferences.getString("good_vibes_missing_bird_face_image_log", null),
        )
        sharedPreferences.edit().remove("good_vibes_missing_bird_face_image_log").apply()
        return buildList(array.length()) {
            for (i in 0 until array.length()) {
                add(MissingBirbFaceImageLogEntry.fromJson(array.getJSONObject(i)).toMap())
            }
        }
    }

    /**
     * Null, empty or unparsable text all give an empty array, so a corrupted value is overwritten
     * by the next append.
     */
    fun parseLogArray(encoded: String?): JSONArray =
        if (!encoded.isNullOrEmpty()) {
            try {
                JSONArray(encoded)
            } catch (_: Exception) {
                JSONArray()
            }
        } else {
            JSONArray()
        }

    private const val MISSING_BIRD_FACE_LOG_MAX_ENTRIES = 100
}
