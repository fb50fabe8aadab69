/*
 * Keeps pending analytics events in one versioned JSON document under the app's files directory,
 * with limits on event size, event count and file size. Every public operation runs inside
 * fileLock, which holds an in-process monitor and an OS file lock while it reads and validates the
 * whole document, changes it, and rewrites it through a temporary file. Events keep their
 * insertion order, are unique by eventId, are read in batches of up to 100 and are removed only
 * when acknowledged. Invalid input or a damaged queue file is reported by throwing.
 */
package analytics.pending

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal class PendingEventQueue(private val root: File) {
  constructor(context: Context) : this(context.applicationContext.filesDir)

  data class Event(
    val eventId: String,
    val eventName: String,
    val timestampMs: Long,
    val propertiesJson: String
  ) {
    companion object {
      fun createExposureEvent(
        experimentName: String,
        variant: String,
        eventId: String = UUID.randomUUID().toString(),
        timestampMs: Long = System.currentTimeMillis()
      ): Event {
        // isBlank rejects both empty names and names made only of whitespace.
        if (experimentName.isBlank() || variant.isBlank()) {
          throw IllegalArgumentException("Missing experiment or variant")
        }
        return Event(
          eventId = eventId,
          eventName = "\$exposure",
          timestampMs = timestampMs,
          propertiesJson = JSONObject()
            .put("flag_key", experimentName)
            .put("variant", variant)
            .toString()
        )
      }
    }
  }

  fun enqueue(event: Event) {
    val encoded = event.toJson()
    // The limit applies to the UTF-8 bytes of the encoded event (65536), and it is checked before
    // the lock is taken.
    if (encoded.toString().toByteArray().size > EVENT_BYTES) {
      throw IllegalArgumentException("Event too large")
    }
    fileLock {
      val document = readQueueFile(it)
      val events = document.getJSONArray("events")
      // A matching eventId ends the operation without writing, so enqueueing again has no effect
      // and the stored copy keeps its original fields.
      for (index in 0 until events.length()) {
        if (events.getJSONObject(index).getString("eventId") == event.eventId) {
          return@fileLock
        }
      }
      // The count is checked only after the duplicate check, so re-enqueueing an ID that is
      // already stored succeeds even when the queue holds 1000 events.
      if (events.length() >= MAX_EVENTS) {
        throw IllegalStateException("Queue full")
      }
      events.put(encoded)
      writeQueueFile(document, it)
    }
  }

  fun readEvents(): List<Event> =
    fileLock {
      val events = readQueueFile(it).getJSONArray("events")
      // With 250 stored events, count is 100; reading removes nothing.
      val count = minOf(events.length(), BATCH_LIMIT)
      (0 until count).map { index -> events.getJSONObject(index).toEvent() }
    }

  fun removeEvents(eventIds: List<String>) {
    if (eventIds.isEmpty()) {
      return
    }
    val acknowledged = eventIds.toSet()
    fileLock {
      val document = readQueueFile(it)
      val events = document.getJSONArray("events")
      val remaining = JSONArray()
      for (index in 0 until events.length()) {
        val event = events.getJSONObject(index)
        if (event.getString("eventId") !in acknowledged) {
          remaining.put(event)
        }
      }
      // If no event matched, the file is not rewritten.
      if (remaining.length() == events.length()) {
        return@fileLock
      }
      document.put("events", remaining)
      writeQueueFile(document, it)
    }
  }

  // Serializes access within the process and, through a lock file, across processes.
  private fun <T> fileLock(operation: (File) -> T): T =
    synchronized(LOCK) {
      // The queue file and the lock file sit in the same directory under root, so every instance
      // and every process that uses the same files directory locks on the same file.
      val queueFile = File(root, "shared_data/analytics/pending-events.json")
      val directory = queueFile.parentFile
        ?: throw IllegalArgumentException("Required value was null.")
      if (!directory.isDirectory && !directory.mkdirs()) {
        throw IllegalStateException("Storage unavailable")
      }
      RandomAccessFile(File(directory, "pending-events.lock"), "rw").use { lockFile ->
        lockFile.channel.lock().use { operation(queueFile) }
      }
    }

  private fun readQueueFile(file: File): JSONObject {
    if (!file.exists()) {
      // A missing file counts as an empty version 1 queue; nothing is written until a change
      // happens.
      return JSONObject().put("version", 1).put("events", JSONArray())
    }
    if (file.length() > QUEUE_BYTES) {
      throw IllegalStateException("Queue too large")
    }
    val document = JSONObject(file.readText())
    // The parsed value is compared with the Int 1, so a value parsed as any other type fails, even
    // when it equals one numerically.
    if (document.get("version") != 1) {
      throw IllegalStateException("Unsupported queue version")
    }
    val events = document.getJSONArray("events")
    val ids = linkedSetOf<String>()
    for (index in 0 until events.length()) {
      // Every stored entry goes through toEvent, so one malformed or duplicate entry makes every
      // operation throw.
      if (!ids.add(events.getJSONObject(index).toEvent().eventId)) {
        throw IllegalStateException("Duplicate event IDs")
      }
    }
    return document
  }

  // Writes to a temporary file first and then renames it over the queue file.
  private fun writeQueueFile(document: JSONObject, file: File) {
    val encoded = document.toString().toByteArray()
    // This limit (1048576 bytes) is the same one readQueueFile enforces, so any document written
    // here can be read back.
    if (encoded.size > QUEUE_BYTES) {
      throw IllegalStateException("Queue full")
    }
    val temporary = File(file.parentFile, "pending-events.tmp")
    try {
      temporary.outputStream().use { output ->
        output.write(encoded)
        output.fd.sync()
      }
      // After a successful rename the temporary file no longer exists, so the delete in finally
      // only removes leftovers from a failed write.
      if (!temporary.renameTo(file)) {
        throw IllegalStateException("Could not replace queue file")
      }
    } finally {
      temporary.delete()
    }
  }

  private fun Event.toJson(): JSONObject {
    // The ID limit is 256 UTF-8 bytes, not 256 characters.
    if (eventId.isEmpty() || eventId.toByteArray().size > EVENT_ID_BYTES) {
      throw IllegalArgumentException("Invalid event ID")
    }
    if (eventName.isBlank() || timestampMs < 0) {
      throw IllegalArgumentException("Invalid event")
    }
    return JSONObject()
      .put("eventId", eventId)
      .put("eventName", eventName)
      .put("timestampMs", timestampMs)
      .put("properties", JSONObject(propertiesJson))
  }

  private fun JSONObject.toEvent(): Event {
    val timestampValue = get("timestampMs")
    // org.json yields Int for small numbers and Long for larger ones, such as 5000000000, so both
    // types are accepted while Double and String are rejected.
    if (timestampValue !is Long && timestampValue !is Int) {
      throw IllegalArgumentException("Invalid event timestamp")
    }
    val event = Event(
      eventId = get("eventId") as String,
      eventName = get("eventName") as String,
      timestampMs = (timestampValue as Number).toLong(),
      propertiesJson = getJSONObject("properties").toString()
    )
    // Running toJson again applies the same checks on read as on enqueue; its result is discarded.
    event.toJson()
    return event
  }

  companion object {
    /**
     * Because the monitor lives in the companion, it serializes every instance within the process,
     * not only a single queue object.
     */
    private val LOCK = Any()
    private const val EVENT_ID_BYTES = 256
    private const val EVENT_BYTES = 65536
    private const val MAX_EVENTS = 1000
    private const val BATCH_LIMIT = 100
    private const val QUEUE_BYTES = 1048576
  }
}
