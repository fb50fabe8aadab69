/*
 * Bridges a Pigeon-generated mood-log widget API to a CysaRioStore built over WidgetStorage. Each
 * override makes one store call, converts between store types and Pigeon message types (UUIDs
 * become strings and are parsed back), and answers through its callback. Every exception is
 * caught, logged and turned into an empty list or false, so the callbacks receive only
 * Result.success. The companion's confirmDetailsLaunch builds its own store from a context, so it
 * can be called without a bridge instance.
 */
package com.tordatro.finch

import android.content.Context
import android.net.Uri
import android.util.Log
import app.cysario.widget.CysaRioStore
import app.cysario.widget.CysaRioWidgetData
import app.cysario.widget.CysaRioWidgetUris
import app.pigeon.CysaRioWidgetApi
import app.pigeon.CysaRioWidgetDisplayData
import app.pigeon.CysaRioWidgetUndoEvent
import app.pigeon.PendingCysaRio
import app.storage.WidgetStorage
import java.util.UUID

/// Implementation of the Widget Pigeon API and related actions
class CysaRioWidgetBridge(context: Context) : CysaRioWidgetApi {

  companion object {
    /// Confirms the details launch for the mood ID carried by a launch URI.
    fun confirmDetailsLaunch(context: Context, uri: Uri?) {
      // If parseMoodId yields null, for example for a null URI, the method returns before touching
      // storage.
      val moodId = CysaRioWidgetUris.parseMoodId(uri) ?: return

      try {
        val repository = CysaRioStore(WidgetStorage.getInstance(context))
        repository.confirmPendingLog(moodId)
      } catch (error: Exception) {
        Log.w("CysaRioWidget", "Failed to confirm details launch", error)
      }
    }
  }

  /**
   * Created once per bridge; every override below reads and writes through this store.
   */
  private val repository = CysaRioStore(WidgetStorage.getInstance(context))

  override fun getPendingUndoEvents(callback: (Result<Any?>) -> Unit) {
    // A read failure produces an empty list, so the caller sees the same result as when no Undo
    // events are pending.
    val events = try {
      repository.getPendingUndoEvents()
        .map { event ->
          CysaRioWidgetUndoEvent(
            uuid = event.uuid.toString(),
            timestampMs = event.timestampMs,
            moodValue = event.moodValue,
          )
        }
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to read Undo events", error)
      emptyList()
    }
    callback(Result.success(events))
  }

  override fun acknowledgeUndoEvents(uuids: List<String>, callback: (Result<Any?>) -> Unit) {
    val success = try {
      // UUID.fromString throws on a malformed string, and the whole list is parsed before removal,
      // so one bad ID means nothing is removed and false is returned.
      repository.removePendingUndoEvents(uuids.map(UUID::fromString))
      true
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to acknowledge Undo events", error)
      false
    }
    callback(Result.success(success))
  }

  override fun acknowledgePendingLogs(uuids: List<String>, callback: (Result<Any?>) -> Unit) {
    val success = try {
      // Same all-or-nothing parsing as for Undo events: one malformed ID skips removePendingLogs
      // entirely.
      repository.removePendingLogs(uuids.map(UUID::fromString))
      true
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to acknowledge pending moods", error)
      false
    }
    callback(Result.success(success))
  }

  override fun clearPendingLogsForDebug(callback: (Result<Any?>) -> Unit) {
    val success = try {
      repository.clearPendingLogs()
      true
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to clear pending moods for debug reset", error)
      false
    }
    callback(Result.success(success))
  }

  override fun updateDisplayData(
    data: CysaRioWidgetDisplayData,
    callback: (Result<Any?>) -> Unit
  ) {
    val success = try {
      // birdPetName is stored as petName, and each emotion is copied as a value and name pair into
      // CysaRioWidgetData.Emotion, keeping list order.
      repository.saveWidgetData(
        birdPetName = data.birdPetName,
        lastMoodCheckAtMillis = data.lastMoodCheckAtMillis,
        emotions = data.emotions.map { CysaRioWidgetData.Emotion(it.value, it.name) },
        syncedAtDateString = data.syncedAtDateString,
      )

      true
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to update display data", error)
      false
    }
    callback(Result.success(success))
  }

  override fun getPendingLogs(callback: (Result<Any?>) -> Unit) {
    val pendingLogs = try {
      // commitAfterMillis is passed through unchanged, so the caller receives the same commit
      // deadline the store holds.
      repository.getPendingLogs().map { pendingLog ->
        PendingCysaRio(
          uuid = pendingLog.uuid.toString(),
          value = pendingLog.value,
          loggedAtMillis = pendingLog.loggedAtMillis,
          commitAfterMillis = pendingLog.commitAfterMillis,
        )
      }
    } catch (error: Exception) {
      Log.w("CysaRioWidget", "Failed to read pending moods", error)
      emptyList()
    }
    callback(Result.success(pendingLogs))
  }
}
