/*
 * Picks what a goal widget shows at a given instant from the day's goals and the recorded user
 * actions, and lists future instants where that pick can change. stateFor finds the day, counts
 * completions, orders the incomplete goals by the active part, and moves goals with an unexpired
 * later to the back. An unexpired cheer then takes the lead; otherwise the first queued goal is
 * paired with a reminder label. upcomingTimes gathers the boundaries that stateFor compares
 * against now. Only Cheer and Goal override the default palette.
 */
package com.tordatro.finch

import android.net.Uri
import app.widget.GoalProgress
import widget.GoalWidgetProgress

sealed class FinchState {
    open val palette: GoalWidgetPalette
        get() = GoalWidgetPalette.defaultPalette

    data object NeedsApp : FinchState()
    data object NoGoals : FinchState()

    data class AllDone(
        val count: Int,
        val part: String?,
    ) : FinchState()

    data class Cheer(
        val goal: GoalWidgetGoal,
        val next: GoalWidgetGoal?,
        val progress: GoalWidgetProgress,
        override val palette: GoalWidgetPalette,
    ) : FinchState()

    data class Goal(
        val goal: GoalWidgetGoal,
        val dateString: String,
        val prompt: ReminderLabel,
        val counter: GoalProgress?,
        override val palette: GoalWidgetPalette,
        val part: String?,
        /**
         * This goal's index in the active ordering, or null when it isn't
         * found there.
         */
        val position: Int?,
    ) : FinchState() {
        /**
         * The tap action for this card, built from this state's own part and
         * position.
         */
        fun buildUri(): Uri = goal.buildUri(part, position)
    }

    companion object {
        fun stateFor(
            data: GoalWidgetData?,
            actions: GoalWidgetActions,
            now: Long,
        ): FinchState {
            // Null data, or no day covering now, yields NeedsApp; a day with an empty goal list
            // yields NoGoals.
            val day = data?.findDay(now) ?: return NeedsApp
            if (day.goals.isEmpty()) return NoGoals

            // Counts every goal of the day, not just ordered ones, so 2 of 5 done gives progress
            // (2, 5).
            val completedCount = day.goals.count { actions.isCompleted(it, day.dateString) }
            val progress = GoalWidgetProgress(completedCount, day.goals.size)
            val part = day.findPartAt(now)

            // Order bullets by the active part of the customized layout.
            val ordering = part?.order ?: day.goals.indices.toList()
            // Order indices outside the goal list are dropped, and goals whose index is missing
            // from the order are never queued.
            val orderedIncomplete = ordering.mapNotNull { day.goals.getOrNull(it) }
                .filterNot { actions.isCompleted(it, day.dateString) }

            // Tuck any goal waiting on a `.later` to the back of the queue.
            val laterByBullet = actions.laters
                .filter { it.dateString == day.dateString }
                .groupBy { it.bulletUuid }
                .mapValues { (_, laters) -> laters.maxBy { it.atMs } }
            // Each bullet keeps only its later with the greatest atMs; a goal is available when it
            // has none or that later's untilMs is at or before now.
            val (available, waitingOnLater) = orderedIncomplete.partition {
                (laterByBullet[it.bulletUuid]?.untilMs ?: 0L) <= now
            }
            // Of those, the one postponed longest ago comes first.
            val waitingRotated = waitingOnLater.sortedWith(
                compareBy { laterByBullet[it.bulletUuid]?.atMs ?: 0L },
            )
            val queue = available + waitingRotated

            // The celebration leads; yields once its until time has passed.
            actions.cheer?.let { cheer ->
                if (cheer.dateString != day.dateString || now >= cheer.untilMs) return@let
                // If the cheered bullet is not among the day's goals, selection falls through to
                // the queue.
                val celebrating = day.goals.firstOrNull { it.bulletUuid == cheer.bulletUuid }
                    ?: return@let
                return Cheer(celebrating, queue.firstOrNull(), progress, data.paletteFor(celebrating))
            }

            // Empty only when every ordered goal is complete, even if goals outside the ordering
            // remain incomplete.
            val goal = queue.firstOrNull() ?: return AllDone(progress.count, part?.part)

            // Reminders stack: a fresh `.later` on another goal leads, then a
            // recent counter tap, then progress so far, then the goal's
            // priority, and otherwise the active part. "Fresh" and "recent"
            // mean within the last five minutes.
            val latestLater = laterByBullet.values.maxByOrNull { it.atMs }
            // Takes the newest later of the day across all bullets. It only counts when it is on
            // another goal and under 300000 ms old.
            val recentLater = latestLater
                ?.takeIf { it.bulletUuid != goal.bulletUuid && now - it.atMs < 300_000L }
            val recentIncrement = actions.findIncrement(goal.bulletUuid, day.dateString)
                ?.takeIf { now - it.tappedAtMs < 300_000L }
            // Branch order is the precedence: AfterLater beats AfterCount, and ToGo applies once
            // any goal is complete.
            val prompt = when {
                recentLater != null -> ReminderLabel.AfterLater
                recentIncrement != null -> ReminderLabel.AfterCount
                progress.count > 0 -> ReminderLabel.ToGo(progress)
                goal.isPriority -> ReminderLabel.Priority
                else -> ReminderLabel.Part(part?.part)
            }

            // Where the chosen goal sits in the active ordering.
            val activeIndex: Int? = ordering
                .indexOf(day.goals.indexOfFirst { it.bulletUuid == goal.bulletUuid })
                .takeIf { i -> i >= 0 }

            return Goal(
                goal = goal,
                dateString = day.dateString,
                prompt = prompt,
                counter = actions.progressFor(goal, day.dateString),
                palette = data.paletteFor(goal),
                part = part?.part,
                position = activeIndex,
            )
        }

        /**
         * Instants where [stateFor] may toggle.
         */
        fun upcomingTimes(data: GoalWidgetData?, actions: GoalWidgetActions, now: Long): List<Long> {
            // A set, so shared boundaries appear once.
            val times = mutableSetOf<Long>()
            data?.days?.forEach { day ->
                times += day.startsAtMs
                times += day.endsAtMs
                day.parts.forEach { times += it.startsAtMs }
            }
            actions.laters.forEach {
                times += it.untilMs
                // atMs plus 300000 is when a later stops counting as fresh for AfterLater.
                times += it.atMs + 300_000L
            }
            actions.cheer?.let { times += it.untilMs }
            // Likewise the instant a counter tap stops counting as recent.
            actions.increments.forEach { times += it.tappedAtMs + 300_000L }
            // Only strictly future instants are kept, in no guaranteed order.
            return times.filter { it > now }.toList()
        }
    }
}
