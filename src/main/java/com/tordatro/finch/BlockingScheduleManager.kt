/*
 * Decides whether app blocking should be active right now and starts or stops the foreground
 * service to match. computeBlockState gathers the stored session, the schedules and the allowed
 * packages, then lets applySchedules pick the result. applySchedules depends only on its
 * arguments. syncBlocking saves that result before starting the service, and stops the service
 * when no block applies. saveAllowedPackages stores the allow list, then re-syncs.
 */
package com.tordatro.finch

import android.content.Context
import android.os.Build
import androidx.annotation.VisibleForTesting
import app.widget.AppBlockingSession
import app.widget.AppBlockingSessionStore
import app.widget.BlockingSchedule
import app.widget.BlockingScheduleStore
import app.widget.FocusBlockingSelectionStore
import app.widget.PermissionChecks
import app.widget.SessionMode
import app.widget.TimeRange
import java.time.ZoneId

object BlockingScheduleManager {

    fun computeBlockState(context: Context, now: Long = System.currentTimeMillis()): AppBlockingSession? {
        // Returns null below Android O or without overlay permission, which syncBlocking treats as
        // a reason to stop the service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        if (!PermissionChecks.hasOverlayPermission(context)) return null

        return applySchedules(
            current = AppBlockingSessionStore(context).getSession(),
            schedules = BlockingScheduleStore(context).loadAll(),
            allowedPackageNames = FocusBlockingSelectionStore(context).getAllowedPackageNames(),
            now = now
        )
    }

    fun syncBlocking(context: Context): Boolean {
        val desired = computeBlockState(context) ?: run {
            AppBlockingForegroundService.stop(context)
            return true
        }
        val store = AppBlockingSessionStore(context)
        // Records whether an equal session was already stored, so a failed start clears only a
        // session this call introduced.
        val wasPersisted = store.getSession() == desired
        // If saving fails, returns false without starting or stopping the service.
        if (!store.saveSession(desired)) return false

        return try {
            AppBlockingForegroundService.start(context)
            true
        } catch (error: RuntimeException) {
            if (!wasPersisted) store.clear()
            false
        }
    }

    fun saveAllowedPackages(context: Context, allowedPackageNames: Set<String>): Boolean {
        val saved = FocusBlockingSelectionStore(context).saveAllowedPackageNames(allowedPackageNames)
        // The sync result is ignored, so the return value reports only whether saving succeeded.
        syncBlocking(context)
        return saved
    }

    @VisibleForTesting
    internal fun applySchedules(
        current: AppBlockingSession?,
        schedules: List<BlockingSchedule>,
        allowedPackageNames: Set<String>,
        now: Long,
        zone: ZoneId = ZoneId.systemDefault()
    ): AppBlockingSession? {
        // An unexpired focus-mode session takes priority over schedules, and only its allow list
        // is replaced. An expired one falls through.
        if (current?.source == SessionMode.FOCUS_MODE && current.endAtMillis > now) {
            return current.copy(allowedPackageNames = allowedPackageNames)
        }
        // Among unpaused schedules that have a range active at now, picks the earliest start, with
        // ties going to the lower id. For example, at 10:30, schedule A (id 5, 9:00–12:00) beats
        // schedule B (id 2, 10:00–11:00). The result is null when no schedule is active.
        val desired = schedules
            .filterNot { it.isPausedAt(now) }
            .mapNotNull { schedule ->
                schedule.window.windowContaining(now, zone)?.let { schedule to it }
            }
            .minWithOrNull(
                compareBy<Pair<BlockingSchedule, TimeRange>>(
                    { it.second.start },
                    { it.first.id }
                )
            )
            ?.let { (schedule, range) ->
                AppBlockingSession(
                    startedAtMillis = range.start,
                    endAtMillis = range.end,
                    allowedPackageNames = allowedPackageNames,
                    source = SessionMode.SCHEDULE,
                    presentation = schedule.presentation
                )
            }

        return desired
    }
}
