/*
 * Connects the pigeon-defined pending-events API to a file-backed queue, converting between the
 * API's event type and the queue's own Event type in both directions. Each call runs its queue
 * operation on one background thread shared by every instance, then delivers the outcome on the
 * main looper. If the operation throws, the failure is logged and the callback still gets a
 * successful Result carrying false or null, so callers never see an error Result.
 */
package analytics.pending

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.pigeon.PendingAnalyticsEvent
import app.pigeon.PendingAnalyticsEventsApi
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PendingAnalyticsEvents(context: Context) : PendingAnalyticsEventsApi {
  private val queue = PendingEventQueue(context)
  private val mainHandler = Handler(Looper.getMainLooper())

  override fun enqueue(
    event: PendingAnalyticsEvent,
    callback: (Result<Boolean>) -> Unit
  ) {
    // True is reported even when the event ID was already queued, because the queue skips
    // duplicates without failing; false means the queue threw, for example because the event was
    // too large, invalid, or the queue was full.
    runAsync(callback, false) {
      queue.enqueue(
        PendingEventQueue.Event(
          eventId = event.eventId,
          eventName = event.eventName,
          timestampMs = event.timestampMs,
          propertiesJson = event.propertiesJson
        )
      )
      true
    }
  }

  override fun getPendingEvents(callback: (Result<List<PendingAnalyticsEvent>?>) -> Unit) {
    runAsync(callback, null) {
      // Holds at most the first 100 events in stored order; later events appear only after earlier
      // ones are acknowledged.
      queue.readEvents().map { event ->
        PendingAnalyticsEvent(
          eventId = event.eventId,
          eventName = event.eventName,
          timestampMs = event.timestampMs,
          propertiesJson = event.propertiesJson
        )
      }
    }
  }

  override fun acknowledgeEvents(
    eventIds: List<String>,
    callback: (Result<Boolean>) -> Unit
  ) {
    runAsync(callback, false) {
      // IDs that are not in the queue are ignored, so acknowledging them still reports true.
      queue.removeEvents(eventIds)
      true
    }
  }

  // Runs the storage operation off the main thread and reports back on it;
  // a failed operation reports the default value instead of an error.
  private fun <T> runAsync(
    callback: (Result<T>) -> Unit,
    defaultValue: T,
    operation: () -> T
  ) {
    executor.execute {
      val result = try {
        operation()
      } catch (_: Exception) {
        Log.w(
          "PendingAnalyticsEvents",
          "Storage operation failed"
        )
        defaultValue
      }
      mainHandler.post { callback(Result.success(result)) }
    }
  }

  private companion object {
    /**
     * The executor is shared through the companion object, and having a single thread means
     * operations run in the order they were submitted.
     */
    val executor: ExecutorService =
      Executors.newSingleThreadExecutor()
  }
}
