/*
 * Describes one missing-image record, with a JSON form used for storage and a map form returned by
 * takeMissingBirdFaceLog. toJson and fromJson use the same three snake_case keys, so an entry
 * survives a round trip through storage.
 */
package app.notifications

import org.json.JSONException
import org.json.JSONObject

data class MissingBirbFaceImageLogEntry(
    val accountId: String,
    val birdFaceExpression: String,
    val timestampMs: Long,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("account_id", accountId)
        put("bird_face_expression", birdFaceExpression)
        put("timestamp_ms", timestampMs)
    }

    fun toMap(): Map<String, Any> = mapOf(
        "account_id" to accountId,
        "bird_face_expression" to birdFaceExpression,
        "timestamp_ms" to timestampMs,
    )

    companion object {
        // Throws JSONException when any of the three keys is missing or the timestamp cannot be
        // read as a long.
        @Throws(JSONException::class)
        fun fromJson(obj: JSONObject): MissingBirbFaceImageLogEntry =
            MissingBirbFaceImageLogEntry(
                accountId = obj.getString("account_id"),
                birdFaceExpression = obj.getString("bird_face_expression"),
                timestampMs = obj.getLong("timestamp_ms"),
            )
    }
}
