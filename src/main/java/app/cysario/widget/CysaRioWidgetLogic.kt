/*
 * Decides which widget state to show from the data and the current time. Checks run in order: the
 * latest pending log first, then whether a mood check is due, then Picker as the fallback.
 */
package app.cysario.widget

/**
 * Checks the latest mood time against the period of [nowMillis]: a mood already checked in this
 * period is confirmed, and a new period starts on the picker again.
 */
fun isMoodCheckDue(data: CysaRioWidgetData, nowMillis: Long): Boolean {
  val lastCheckTime = data.latestMoodTimeMillis
  if (lastCheckTime == null) {
    // With no logged or pending time a check is never due, so data with no history ends on Picker.
    return false
  }

  val currentPeriod = MoodLevel.fromMillis(nowMillis)
  return !currentPeriod.isDifferentPeriod(lastCheckTime, nowMillis)
}

/**
 * Extension to resolve the widget state from raw data.
 */
fun CysaRioWidgetData.resolveState(now: Long): CysaRioWidgetState {
  val pending = findLatestPendingLog()
  val currentPeriod = MoodLevel.fromMillis(now)

  // A latest pending log that passes the period check is shown as logged
  // while it awaits its commit, otherwise it is confirmed.
  if (pending != null && !currentPeriod.isDifferentPeriod(pending.loggedAtMillis, now)) {
    // A pending log in this branch shows as Logged only until it is confirmed or commitAfterMillis
    // is reached.
    return if (pending.isAwaitingCommit(now)) {
      CysaRioWidgetState.Logged(pending)
    } else {
      CysaRioWidgetState.Confirmation(currentPeriod)
    }
  }

  // If no pending log matters, check if a new confirmation is needed.
  if (isMoodCheckDue(this, now)) {
    return CysaRioWidgetState.Confirmation(currentPeriod)
  }

  // Fallback to picker if nothing else is due.
  return CysaRioWidgetState.Picker
}
