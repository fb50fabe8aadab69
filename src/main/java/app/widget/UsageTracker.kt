/*
 * Rebuilds the foreground app from usage events in a window that ends at timeMs. It keeps a map of
 * activities whose latest event was a resume and returns the package of the newest one. The map
 * and the queried flag carry over between calls, so repeated calls on one instance work from
 * earlier results.
 */
package app.widget

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context

/**
 * Queries [UsageStatsManager] to resolve the currently-foregrounded app,
 * tracking activity-level lifecycle events.
 */
internal class UsageTracker(context: Context) {
    private val usageStats: UsageStatsManager = context.getSystemService(UsageStatsManager::class.java)

    // Per-activity "currently resumed" tracking: the most-recent resume time
    // among activities that have not yet been paused or stopped.
    private val lastEventTimes: MutableMap<ActivityKey, Long> = mutableMapOf()
    /**
     * Set only after a query returns, so a call that ends on SecurityException leaves it false and
     * the next call uses the wide window again.
     */
    private var queried: Boolean = false

    data class ActivityKey(val packageName: String, val className: String?)

    fun findForegroundApp(timeMs: Long): String? {
        val queryWindowMs = if (queried) EVENT_QUERY_WINDOW_MS else FIRST_QUERY_WINDOW_MS
        val usageEvents = try {
            usageStats.queryEvents(timeMs - queryWindowMs, timeMs)
        } catch (_: SecurityException) {
            return null
        }

        queried = true
        /**
         * A single Event is reused, and getNextEvent fills it in place for each step.
         */
        val event = UsageEvents.Event()
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            val pkg = event.packageName ?: continue
            val key = ActivityKey(pkg, event.className)
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> {
                    lastEventTimes[key] = event.timeStamp
                }

                UsageEvents.Event.ACTIVITY_PAUSED,
                UsageEvents.Event.ACTIVITY_STOPPED,
                -> {
                    // Events come in time order, so a pause or stop drops the entry and a later
                    // resume in the same batch adds it back.
                    lastEventTimes.remove(key)
                }

            }
        }

        /**
         * For example, if A resumed at 100 and B resumed at 200 then paused at 250, only A remains
         * and A's package is returned; an empty map gives null.
         */
        return lastEventTimes.maxByOrNull { it.value }?.key?.packageName
    }

    companion object {
        // Short window for incremental polls after the first query.
        private const val EVENT_QUERY_WINDOW_MS = 10_000L
        // Wide first-poll window (24 h) so already-resumed apps are tracked from the start.
        private const val FIRST_QUERY_WINDOW_MS = 24 * 60 * 60 * 1000L
    }
}
