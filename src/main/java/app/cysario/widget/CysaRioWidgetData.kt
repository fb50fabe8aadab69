/*
 * Holds the widget's snapshot of mood data: pet name, last check time, emotions and logs not yet
 * committed. The latest pending log, chosen by loggedAtMillis, feeds both the state logic and
 * latestMoodTimeMillis.
 */
package app.cysario.widget

import java.util.UUID

data class CysaRioWidgetData(
  val birdPetName: String,
  val lastMoodCheckAtMillis: Long?,
  val emotions: List<Emotion>,
  val pendingLogs: List<PendingLog>,
  val syncedAtDateString: String?,
) {
  data class PendingLog(
    val uuid: UUID,
    val value: Long,
    val loggedAtMillis: Long,
    val commitAfterMillis: Long,
    val isConfirmed: Boolean,
  ) {
    fun isAwaitingCommit(nowMillis: Long): Boolean {
      // A confirmed log never awaits commit; otherwise waiting lasts while now is strictly before
      // commitAfterMillis.
      return !isConfirmed && nowMillis < commitAfterMillis
    }
  }

  data class Emotion(
    val value: Long,
    val name: String,
  )

  fun findLatestPendingLog(): PendingLog? {
    return pendingLogs.maxByOrNull { it.loggedAtMillis }
  }

  /** Returns the latest mood interaction time (logged or pending). */
  val latestMoodTimeMillis: Long?
    get() {
      val logged = lastMoodCheckAtMillis
      val pending = findLatestPendingLog()
      if (pending != null) {
        // Long.MIN_VALUE lets the pending time win when nothing is logged; logged 1000 and pending
        // 2000 give 2000.
        return Math.max(logged ?: Long.MIN_VALUE, pending.loggedAtMillis)
      }
      return logged
    }

  companion object {
    fun empty(): CysaRioWidgetData {
      return CysaRioWidgetData(
        birdPetName = "",
        lastMoodCheckAtMillis = null,
        emotions = emptyList(),
        pendingLogs = emptyList(),
        syncedAtDateString = null,
      )
    }
  }
}
