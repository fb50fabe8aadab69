/*
 * Puts the app-blocking bridge API on top of platform settings, the selection and session stores,
 * and the schedule alarms. startBlocking validates the request, saves a focus session holding the
 * current allowed packages, then calls BlockingScheduleManager.syncBlocking. stopBlocking clears
 * only focus-mode sessions and syncs whatever session is left. Loading the app list and saving the
 * selection run on a background coroutine scope, with the callback invoked on the main thread.
 * Several callback methods answer at once with fixed values.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.pigeon.AndroidAppBlockingPermission
import app.pigeon.AndroidAppBlockingPermissionStatus
import app.pigeon.AndroidBlockableApplication
import app.pigeon.AppBlockingApi
import app.pigeon.AppBlockingSessionRequest
import app.pigeon.BlockingPresentation
import app.pigeon.CategoryExpansionResult
import app.pigeon.PermissionStatus
import com.tordatro.finch.BlockingScheduleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Focus Mode blocking API implemented natively.
 */
internal class FocusManager(
    private val context: Context,
) : AppBlockingApi {
    /**
     * Source of the allowed package names used by startBlocking, by the selection count and by
     * fetchBlockedApps.
     */
    private val appListProvider: FocusBlockingSelectionStore = FocusBlockingSelectionStore(context)
    /**
     * Supplies app entries and the visible package names that applyBlockedApps merges into the
     * saved selection.
     */
    private val scheduleStore: AppListLoader = AppListLoader(context)
    /**
     * With SupervisorJob, one failed launch does not cancel the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun getBlockingAvailability(): PermissionStatus {
        val status = getAndroidBlockingPermissionStatus()

        // Lack of platform support takes priority over the grant flags, and the exact-alarm grant
        // plays no part in this result.
        return when {
            !status.isSupported -> PermissionStatus.UNAVAILABLE
            status.usageAccessGranted && status.displayOverOtherAppsGranted -> PermissionStatus.AUTHORIZED
            else -> PermissionStatus.AUTHORIZATION_REQUIRED
        }
    }

    override fun requestBlockingAuthorization(callback: (Result<PermissionStatus>) -> Unit) {
        // Shows no prompt and only reports the current status back.
        callback(Result.success(getBlockingAvailability()))
    }

    override fun revokeBlockingAuthorization(callback: (Result<Boolean>) -> Unit) {
        callback(Result.success(false))
    }

    override fun openAndroidBlockingPermissionSettings(permission: AndroidAppBlockingPermission) {
        // The overlay and exact-alarm intents carry a package: URI so the settings screen opens at
        // this app's entry.
        val target = when (permission) {
            AndroidAppBlockingPermission.USAGE_ACCESS -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            AndroidAppBlockingPermission.DISPLAY_OVER_OTHER_APPS -> Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}")
            )
            AndroidAppBlockingPermission.EXACT_ALARMS -> {
                // The exact-alarm settings action only exists from API 31, so older devices return
                // without opening anything.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
                Intent(
                    android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${context.packageName}")
                )
            }
        }
        // NEW_TASK is required because startActivity is called on a plain Context rather than an
        // Activity.
        context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun getAndroidBlockableApplications(callback: (Result<List<AndroidBlockableApplication>>) -> Unit) {
        runInBackground(callback) { fetchBlockedApps() }
    }

    override fun saveAndroidAllowedPackageNames(
        packageNames: List<String>,
        callback: (Result<Boolean>) -> Unit,
    ) {
        runInBackground(callback) { applyBlockedApps(packageNames) }
    }

    override fun setBlockingSchedule(schedule: app.pigeon.BlockingSchedule): Boolean {
        // The minute-of-day values are narrowed from Long to Int, and each bridge presentation
        // maps to the local type of the same name.
        val model = BlockingSchedule(
            id = schedule.id,
            window = BlockingWindow(
                schedule.startMinuteOfDay.toInt(),
                schedule.endMinuteOfDay.toInt(),
            ),
            presentation = when (schedule.presentation) {
                BlockingPresentation.FOCUS -> PresentationType.FOCUS
                BlockingPresentation.SLEEP -> PresentationType.SLEEP
            },
        )
        return BlockingScheduleAlarms.saveSchedule(context, model)
    }

    override fun clearBlockingSchedule(id: String) {
        BlockingScheduleAlarms.cancelSchedule(context, id)
    }

    override fun pauseBlockingSchedule(id: String, durationMs: Long): Boolean {
        // The pause lasts durationMs from now. The Boolean result of updateScheduleTime is passed
        // straight back to the caller.
        return BlockingScheduleAlarms.updateScheduleTime(context, id, System.currentTimeMillis() + durationMs)
    }

    override fun resumeBlockingSchedule(id: String) {
        BlockingScheduleAlarms.disableSchedule(context, id)
    }

    override fun startBlocking(request: AppBlockingSessionRequest): Boolean {
        val now = System.currentTimeMillis()
        // Requests are rejected below API 26, when the end is not in the future, or when the end
        // is not after the start; for example startedAt 1000 and endAt 1000 fails.
        // hasOverlayPermission needs usage access as well as the overlay grant.
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            request.endAtMillis <= now ||
            request.endAtMillis <= request.startedAtMillis ||
            !PermissionChecks.hasOverlayPermission(context)
        ) {
            return false
        }

        // The session stores the allowed packages as they are read at this moment.
        val allowedPackages = appListProvider.getAllowedPackageNames()
        val sessionStore = AppBlockingSessionStore(context)
        if (!sessionStore.saveSession(
                AppBlockingSession(
                    startedAtMillis = request.startedAtMillis,
                    endAtMillis = request.endAtMillis,
                    allowedPackageNames = allowedPackages,
                    source = SessionMode.FOCUS_MODE,
                    presentation = PresentationType.FOCUS,
                )
            )
        ) {
            // If saving fails, syncBlocking is skipped and false is returned.
            return false
        }

        return BlockingScheduleManager.syncBlocking(context)
    }

    override fun stopBlocking() {
        val sessionStore = AppBlockingSessionStore(context)
        val current = sessionStore.getSession()
        // Sessions from other sources are left in place, but syncBlocking runs in either case.
        if (current?.source == SessionMode.FOCUS_MODE) {
            sessionStore.clear()
        }

        BlockingScheduleManager.syncBlocking(context)
    }

    override fun getBlockedTodayTotal(): Long = 0

    override fun getApplicationSelectionCount(): Long = appListProvider.getAllowedPackageNames().size.toLong()

    override fun presentAppPicker(callback: (Result<Boolean>) -> Unit) {
        callback(Result.success(false))
    }

    /**
     * isSupported uses the same API 26 floor that startBlocking checks.
     */
    override fun getAndroidBlockingPermissionStatus(): AndroidAppBlockingPermissionStatus =
        AndroidAppBlockingPermissionStatus(
            isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O,
            usageAccessGranted = PermissionChecks.hasUsageAccess(context),
            displayOverOtherAppsGranted = Settings.canDrawOverlays(context),
            exactAlarmsGranted = BlockingScheduleAlarms.canScheduleExactAlarms(context),
        )

    override fun presentCategoryExpansionTest(callback: (Result<CategoryExpansionResult?>) -> Unit) {
        callback(Result.success(null))
    }

    private fun fetchBlockedApps(): List<AndroidBlockableApplication> {
        val allowedPackages = appListProvider.getAllowedPackageNames()
        return scheduleStore.loadAppEntries(allowedPackages)
    }

    /**
     * Saves the chosen packages that the picker still shows. For example, chosen [a, a, b] with
     * visible {a, v} is saved as {a}, because the set removes duplicates.
     */
    private fun applyBlockedApps(packageNames: List<String>): Boolean {
        val selected = packageNames.toSet()
        val visiblePackages = scheduleStore.getVisiblePackageNames()
        val allowedPackageNames = selected intersect visiblePackages

        return BlockingScheduleManager.saveAllowedPackages(context, allowedPackageNames)
    }

    private fun <T> runInBackground(
        callback: (Result<T>) -> Unit,
        block: () -> T,
    ) {
        scope.launch {
            // Only RuntimeException is turned into a failure Result; other throwables escape the
            // coroutine, and the callback is not called.
            val result = try {
                Result.success(block())
            } catch (error: RuntimeException) {
                Result.failure(error)
            }

            // Main.immediate runs the callback on the main thread, without a further dispatch if
            // the code is already there.
            withContext(Dispatchers.Main.immediate) {
                callback(result)
            }
        }
    }
}
