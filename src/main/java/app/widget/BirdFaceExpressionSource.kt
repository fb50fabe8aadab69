/*
 * Implements AppSharedStorageApi by draining the missing-bird-face log and turning each map entry
 * into a typed entry. getAppGroupPath always returns null here.
 */
package app.widget

import app.notifications.MissingBirdFaceLog
import app.pigeon.AppSharedStorageApi
import app.pigeon.MissingBirdFaceImageLogEntry
import android.content.Context

class BirdFaceExpressionSource(private val context: Context) : AppSharedStorageApi {
    override fun drainMissingBirdFaceImageLog(): List<MissingBirdFaceImageLogEntry> {
        return try {
            // The as? casts give null rather than throwing, so an entry missing any of the three
            // fields, or holding another type, is dropped. An Int timestamp, for example, fails
            // the Long cast.
            MissingBirdFaceLog.takeMissingBirdFaceLog(context).mapNotNull { entry ->
                val accountId = entry["account_id"] as? String
                val birdFaceExpression = entry["bird_face_expression"] as? String
                val timestampMs = entry["timestamp_ms"] as? Long
                if (accountId == null || birdFaceExpression == null || timestampMs == null) {
                    null
                } else {
                    MissingBirdFaceImageLogEntry(
                        accountId = accountId,
                        birdFaceExpression = birdFaceExpression,
                        timestampMs = timestampMs,
                    )
                }
            }
        } catch (_: Exception) {
            // Any exception while taking or mapping the log yields an empty list instead of
            // reaching the caller.
            emptyList()
        }
    }

    override fun getAppGroupPath(): String? = null
}
