/*
 * Keeps the Mood Log widget's state as one JSON object, stored as a string under a single
 * SharedPreferences key, and lets callers read or change parts of it. Every method loads the whole
 * object through loadWidgetJson, changes it and writes the whole string back, so there is no
 * in-memory copy to keep in step. The object holds the synced widget fields, a queue of pending
 * mood logs and a journal of undo events. A pending log gets a commit deadline ten seconds after
 * it is logged. commitPendingLog moves an unconfirmed log out of the queue and appends an undo
 * event, keeping at most 100 events. Parsing is lenient, so malformed entries are skipped rather
 * than raising errors.
 */
package app.cysario.widget

import android.content.SharedPreferences
import app.cysario.widget.CysaRioWidgetData.Emotion
import app.cysario.widget.CysaRioWidgetData.PendingLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class CysaRioStore(val preferences: SharedPreferences) {
    /**
     * One entry of the undo journal; moodValue is null when the committed uuid had no matching
     * pending log.
     */
    data class UndoEvent(
        val uuid: UUID,
        val timestampMs: Long,
        val moodValue: Long?,
    )

    /**
     * Missing fields fall back to an empty name, a null check time and no emotions. Invalid
     * emotion entries are dropped, and the valid ones keep their stored order.
     */
    fun getWidgetData(): CysaRioWidgetData {
        val root = loadWidgetJson()
        val emotions = root.optJSONArray("emotions") ?: JSONArray()
        val birdPetName = root.opt("birdPetName") as? String ?: ""
        /**
         * Any Number is accepted and truncated by toLong, so 1.9 becomes 1. A stored
         * JSONObject.NULL is not a Number, so it reads back as null.
         */
        val lastMoodCheckAtMillis = (root.opt("lastMoodCheckAtMillis") as? Number)?.toLong()

        val parsedEmotions = mutableListOf<Emotion>()
        for (index in 0 until emotions.length()) {
            val emotion = parseEmotion(emotions.opt(index))
            if (emotion != null) {
                parsedEmotions.add(emotion)
            }
        }

        return CysaRioWidgetData(
            birdPetName = birdPetName,
            lastMoodCheckAtMillis = lastMoodCheckAtMillis,
            emotions = parsedEmotions,
            pendingLogs = parsePendingLogs(root),
            syncedAtDateString = root.opt("syncedAtDateString") as? String,
        )
    }

    /**
     * Starts from the stored object, so the pending-log queue and the undo journal survive a sync.
     * Only the four synced fields are replaced.
     */
    fun saveWidgetData(
        birdPetName: String,
        lastMoodCheckAtMillis: Long?,
        emotions: List<Emotion>,
        syncedAtDateString: String,
    ) {
        val root = loadWidgetJson()
        if (!root.has("pendingLogs")) {
            root.put("pendingLogs", JSONArray())
        }
        root.put("birdPetName", birdPetName)
        // Null is stored as JSONObject.NULL because putting a Kotlin null would remove the key.
        // Either way getWidgetData reads it back as null.
        root.put("lastMoodCheckAtMillis", lastMoodCheckAtMillis ?: JSONObject.NULL)
        root.put(
            "emotions",
            JSONArray().apply {
                emotions.forEach {
                    put(
                        JSONObject().apply {
                            put("value", it.value)
                            put("name", it.name)
                        },
                    )
                }
            },
        )
        root.put("syncedAtDateString", syncedAtDateString)

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load sees this string.
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    /**
     * Rebuilds the queue without unparseable entries and without entries whose
     * isAwaitingCommit(loggedAtMillis) is true, then appends the new log with a fresh random uuid.
     */
    fun addPendingLog(
        moodValue: Long,
        loggedAtMillis: Long = System.currentTimeMillis(),
    ) {
        val root = loadWidgetJson()
        val logs = root.optJSONArray("pendingLogs") ?: JSONArray()
        val nextLogs = JSONArray()
        for (index in 0 until logs.length()) {
            val item = logs.opt(index)
            val log = parsePendingLog(item) ?: continue
            if (!log.isAwaitingCommit(loggedAtMillis)) {
                nextLogs.put(item)
            }
        }

        nextLogs.put(
            JSONObject().apply {
                put("uuid", UUID.randomUUID().toString())
                put("value", moodValue)
                put("loggedAtMillis", loggedAtMillis)
                // For example, loggedAtMillis 1_000 gives commitAfterMillis 11_000.
                put("commitAfterMillis", loggedAtMillis + PENDING_COMMIT_DELAY_MS)
            },
        )

        root.put("pendingLogs", nextLogs)
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    fun getPendingLogs(): List<PendingLog> {
        return parsePendingLogs(loadWidgetJson())
    }

    /**
     * Marks a queued mood log as confirmed. Idempotent; a no-op for logs that are missing or
     * already confirmed.
     */
    fun confirmPendingLog(uuid: UUID) {
        // Only the first matching unconfirmed entry is changed, and the store is written only when
        // something changed.
        val root = loadWidgetJson()
        val logs = root.optJSONArray("pendingLogs") ?: return
        for (index in 0 until logs.length()) {
            val item = logs.optJSONObject(index) ?: continue
            val log = parsePendingLog(item) ?: continue
            if (log.uuid != uuid || log.isConfirmed) continue
            // optJSONObject returns the object held inside root, so this put changes root in place
            // before it is serialized.
            item.put("confirmed", true)
            preferences.edit().putString(KEY_JSON, root.toString()).apply()
            return
        }
    }

    /**
     * Empties only the queue; the undo journal and the synced fields stay.
     */
    fun clearPendingLogs() {
        val root = loadWidgetJson()
        root.put("pendingLogs", JSONArray())
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    fun removePendingLogs(uuids: List<UUID>) {
        // An empty list returns before any read or write.
        if (uuids.isEmpty()) return
        val root = loadWidgetJson()
        // Besides the given uuids, this also drops queue entries that fail to parse.
        removePendingLogsByUuid(root, uuids.toSet())
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    // MARK: - Undo journal

    fun getPendingUndoEvents(): List<UndoEvent> {
        // A missing journal gives an empty list, and invalid events are skipped.
        val array = loadWidgetJson().optJSONArray(KEY_PENDING_UNDO_EVENTS) ?: return emptyList()
        val result = mutableListOf<UndoEvent>()
        for (index in 0 until array.length()) {
            val event = parseUndoEvent(array.opt(index))
            if (event != null) result.add(event)
        }
        return result
    }

    fun removePendingUndoEvents(uuids: List<UUID>) {
        if (uuids.isEmpty()) return
        val root = loadWidgetJson()
        val uuidsToSuppress = uuids.toSet()
        val events = root.optJSONArray(KEY_PENDING_UNDO_EVENTS) ?: JSONArray()
        val nextEvents = JSONArray()
        for (index in 0 until events.length()) {
            val item = events.opt(index)
            val event = parseUndoEvent(item) ?: continue
            // Keeps the original order and JSON of the surviving events; uuids that are not
            // present have no effect.
            if (event.uuid !in uuidsToSuppress) nextEvents.put(item)
        }
        root.put(KEY_PENDING_UNDO_EVENTS, nextEvents)
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    /**
     * Needs a valid uuid and a non-negative numeric timestamp; moodValue is optional.
     */
    fun parseUndoEvent(item: Any?): UndoEvent? {
        val json = item as? JSONObject ?: return null
        val uuid = parseUuid(json.opt("uuid")) ?: return null
        val timestampMs = (json.opt("timestampMs") as? Number)?.toLong() ?: return null
        if (timestampMs < 0) return null
        val moodValue = (json.opt("moodValue") as? Number)?.toLong()
        return UndoEvent(uuid = uuid, timestampMs = timestampMs, moodValue = moodValue)
    }

    fun commitPendingLog(
        uuid: UUID,
        timestampMs: Long = System.currentTimeMillis(),
    ) {
        val root = loadWidgetJson()
        val pendingLog = parsePendingLogs(root).firstOrNull { it.uuid == uuid }
        // A missing log gives null here, which is not true, so it still gets an undo event with no
        // mood value. Only a confirmed log returns early, with nothing written.
        if (pendingLog?.isConfirmed == true) return
        val moodValue = pendingLog?.value
        removePendingLogsByUuid(root, setOf(uuid))

        // Cap at 100 entries, dropping the oldest first.
        val existing = root.optJSONArray(KEY_PENDING_UNDO_EVENTS)
        // Only events that parse are carried over, so invalid entries leave the journal here.
        val events = mutableListOf<Any>()
        if (existing != null) {
            for (index in 0 until existing.length()) {
                val item = existing.opt(index)
                if (item != null && parseUndoEvent(item) != null) events.add(item)
            }
        }
        // Keeps the 99 newest events so that the new one makes 100. With 100 stored, the oldest is
        // dropped; with 5 stored, all 5 stay and 6 remain.
        val capped = events.takeLast(MAX_PENDING_UNDO_EVENTS - 1)
        val nextEvents =
            JSONArray(capped).apply {
                put(
                    JSONObject().apply {
                        // The event gets its own random uuid, which is different from the
                        // committed log's uuid.
                        put("uuid", UUID.randomUUID().toString())
                        put("timestampMs", timestampMs)
                        // When moodValue is left out, parseUndoEvent reads it back as null.
                        if (moodValue != null) put("moodValue", moodValue)
                    },
                )
            }
        root.put(KEY_PENDING_UNDO_EVENTS, nextEvents)
        preferences.edit().putString(KEY_JSON, root.toString()).apply()
    }

    /**
     * Changes root in place and does not persist anything, so the caller must write root
     * afterwards. Unparseable entries are dropped as well.
     */
    fun removePendingLogsByUuid(
        root: JSONObject,
        uuids: Set<UUID>,
    ) {
        val logs = root.optJSONArray("pendingLogs") ?: JSONArray()
        val nextLogs = JSONArray()
        for (index in 0 until logs.length()) {
            val item = logs.opt(index)
            val log = parsePendingLog(item) ?: continue
            if (log.uuid !in uuids) {
                nextLogs.put(item)
            }
        }
        root.put("pendingLogs", nextLogs)
    }

    fun parsePendingLogs(root: JSONObject): List<PendingLog> {
        val logs = root.optJSONArray("pendingLogs") ?: return emptyList()
        val pendingLogs = mutableListOf<PendingLog>()
        for (index in 0 until logs.length()) {
            val log = parsePendingLog(logs.opt(index))
            if (log != null) {
                pendingLogs.add(log)
            }
        }
        return pendingLogs
    }

    /**
     * The uuid and all three numbers are required. confirmed counts only when it is exactly
     * boolean true, so a string "true" reads as unconfirmed.
     */
    fun parsePendingLog(item: Any?): PendingLog? {
        val json = item as? JSONObject ?: return null
        val uuid = parseUuid(json.opt("uuid")) ?: return null
        val value = (json.opt("value") as? Number)?.toLong() ?: return null
        val loggedAtMillis = (json.opt("loggedAtMillis") as? Number)?.toLong() ?: return null
        val commitAfterMillis = (json.opt("commitAfterMillis") as? Number)?.toLong() ?: return null
        val confirmed = json.opt(KEY_PENDING_LOG_CONFIRMED) == true
        return PendingLog(
            uuid = uuid,
            value = value,
            loggedAtMillis = loggedAtMillis,
            commitAfterMillis = commitAfterMillis,
            isConfirmed = confirmed,
        )
    }

    /**
     * Non-string values and strings that UUID.fromString rejects give null.
     */
    fun parseUuid(value: Any?): UUID? {
        val string = value as? String ?: return null
        return try {
            UUID.fromString(string)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun parseEmotion(item: Any?): Emotion? {
        val json = item as? JSONObject ?: return null
        val value = (json.opt("value") as? Number)?.toLong() ?: return null
        val name = json.opt("name") as? String ?: return null
        return Emotion(value = value, name = name)
    }

    /**
     * Returns an empty object when the key holds a non-String value, is missing or empty, or holds
     * invalid JSON. The next write by any caller then replaces the stored value with data built on
     * that empty object.
     */
    fun loadWidgetJson(): JSONObject {
        val json =
            try {
                preferences.getString(KEY_JSON, null)
            } catch (_: ClassCastException) {
                return JSONObject()
            }
        if (json.isNullOrEmpty()) {
            return JSONObject()
        }

        return try {
            JSONObject(json)
        } catch (_: JSONException) {
            JSONObject()
        }
    }

    companion object {
        private const val KEY_JSON = "cysaRioWidgetData"
        private const val KEY_PENDING_UNDO_EVENTS = "pendingUndoEvents"
        private const val KEY_PENDING_LOG_CONFIRMED = "confirmed"
        /**
         * The delay between logging a mood and its commit deadline.
         */
        private const val PENDING_COMMIT_DELAY_MS = 10_000L
        /**
         * The size limit that commitPendingLog enforces on the undo journal.
         */
        private const val MAX_PENDING_UNDO_EVENTS = 100
    }
}
