/*
 * A process-wide debug log that holds key/value entries in a sorted map inside a StateFlow. It
 * exposes them as one joined text stream and as a list of event lines. Writers copy the current
 * map, change the copy and publish it, so each emitted value is a separate snapshot. Event
 * statuses are kept in their own map and rendered into the "Events" entry by rebuildLog. addSent,
 * addPending, putEntry and removeEntry return early while enabled is false.
 */
package com.evdarex.attribution

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

object AttributionLog {
    @Volatile
    var enabled = false
        set(value) {
            field = value
            // Disabling publishes an empty log and forgets the event statuses.
            if (!value) {
                state.value = ConcurrentSkipListMap()
                eventStatus.clear()
            }
        }

    private val state = MutableStateFlow(ConcurrentSkipListMap<String, Any>())

    /**
     * Keyed by event, so a later status replaces an earlier one: Pending then Sent for one event
     * leaves a single Sent line.
     */
    private val eventStatus = ConcurrentHashMap<TrackedEvent, String>()

    val logFlow: Flow<String> = state.map { snapshot ->
        snapshot.entries.joinToString("\n") {
            "${it.key}: ${it.value}"
        }
    }

    /**
     * Splits the text that rebuildLog stores under "Events" back into its non-blank lines, giving
     * an empty list when that key is absent.
     */
    val eventsFlow: Flow<List<String>> = state.map { snapshot ->
        val raw = snapshot["Events"] as? String ?: return@map emptyList()
        raw.lines().filter { it.isNotBlank() }
    }

    fun addSent(events: List<TrackedEvent>) {
        if (!enabled) return
        events.forEach { eventStatus[it] = "Sent" }
        rebuildLog()
    }

    fun currentTime(): String =
        SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())

    fun addPending(event: TrackedEvent) {
        if (!enabled) return
        eventStatus[event] = "Pending"
        rebuildLog()
    }

    fun removeEntry(key: String?) {
        if (!enabled) return
        state.update { ConcurrentSkipListMap(it).apply { remove(key) } }
    }

    fun putEntry(key: String, value: Any?) {
        if (!enabled) return
        // A null value deletes the key rather than storing null.
        if (value == null) {
            removeEntry(key)
            return
        }
        state.update { ConcurrentSkipListMap(it).apply { put(key, value) } }
    }

    fun rebuildLog() {
        val sdfLocal = SimpleDateFormat("HH:mm:ss", Locale.US)

        // Lines are ordered by ts, which is treated as seconds and multiplied by 1000 for Date.
        val lines = eventStatus.entries
            .sortedBy { it.key.ts }
            .joinToString("\n") { (event, status) ->
                val ts = sdfLocal.format(Date(event.ts * 1000))
                // The name is appended in brackets only when it is non-null.
                val pid = event.name
                    ?.let { " [$it]" }
                    .orEmpty()
                val type = event.type.toString()
                "$ts \u2013 $type$pid : $status"
            }

        // Writing to a copy leaves the snapshot that collectors already hold unchanged, and update
        // retries the copy if another writer published in between.
        state.update { ConcurrentSkipListMap(it).apply { put("Events", lines) } }
    }
}
