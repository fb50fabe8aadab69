/*
 * Drives a timed focus-session notification on SDK 36 and later, posted with a request for
 * promoted ongoing display. showRequest posts an ongoing progress notification. A main-thread
 * Handler then re-runs dismissRunnable at each whole-percent boundary until the end time, when
 * scheduleOrShow swaps in the completion notification and stops the ticks. startLiveUpdate takes a
 * shorter path and posts only the completion notification after the duration. pendingRequest is
 * the shared state: notification posts set it, onForegroundChanged and expireIfDue read it, and
 * reset clears it.
 */
package app.widget

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.app.Notification
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.pigeon.FocusModeApi
import app.pigeon.LiveUpdateRequest
import com.tordatro.finch.R

class LiveUpdateController(
    context: Context,
    private val sharedStore: BirdNameStore = BirdNameStore(context),
) : FocusModeApi {

    private val appContext = context.applicationContext
    /**
     * Ticks and the delayed completion post run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pendingRequest: LiveUpdateRequest? = null
    /**
     * Each tick re-reads pendingRequest, so a reset between scheduling and firing makes the tick
     * do nothing. Otherwise the tick refreshes progress and schedules the next tick only while the
     * session is still running.
     */
    private val dismissRunnable = Runnable {
        val request = pendingRequest ?: return@Runnable
        if (scheduleOrShow(request)) scheduleNextTick(request)
    }

    override fun startLiveUpdate(birdName: String, completionActionText: String, durationSeconds: Long): Boolean {
        if (!isSupportedSdk() || !canPostNotifications()) return false
        FocusNotifications.createChannel(appContext)
        sharedStore.birdName = birdName
        val startTime = System.currentTimeMillis()
        // Durations below one second are raised to one, so 0 or -5 gives endTime = startTime +
        // 1000.
        val endTime = startTime + durationSeconds.coerceAtLeast(1) * 1000
        val request =
            LiveUpdateRequest(
                startTime = startTime,
                endTime = endTime,
                title = "",
                finchLine = completionActionText,
            )
        // Only the completion notification is posted, once the duration has elapsed. A completion
        // still waiting from an earlier call is dropped first.
        cancelUpdates()
        handler.postDelayed({ showNotification(request) }, endTime - startTime)
        return true
    }

    fun onForegroundChanged(isForeground: Boolean) {
        if (!isSupportedSdk()) return
        val request = pendingRequest
        // Returning to the foreground re-posts the stored request's notification: progress, with
        // its ticks, while the session runs, and the completion once it has ended. Going to the
        // background, or having no stored request, removes the notification and forgets the
        // request.
        if (isForeground && request != null) {
            if (scheduleOrShow(request)) scheduleNextTick(request)
        } else {
            clearLiveNotification()
        }
    }

    private fun showNotification(request: LiveUpdateRequest) {
        // Stops ticks first so that a late tick cannot replace the completion notification with a
        // progress one under the same id.
        cancelUpdates()
        // Keeps the request so onForegroundChanged can post it again.
        pendingRequest = request
        val notification =
            NotificationCompat.Builder(appContext, "focus_live_updates")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(FocusNotifications.getFlightTitle(appContext, sharedStore.birdName))
                .setContentText(formatTitle(request))
                .setCategory(Notification.CATEGORY_STOPWATCH)
                .setWhen(request.endTime)
                .setOngoing(false)
                .setAutoCancel(false)
                .setColorized(true)
                .setRequestPromotedOngoing(true)
                .setContentIntent(FocusNotifications.createContentIntent(appContext))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .build()
        // A SecurityException, for example when permission is revoked after the check, drops the
        // request and cancels the notification id.
        try {
            NotificationManagerCompat.from(appContext).notify(LIVE_UPDATE_NOTIF_ID, notification)
        } catch (e: SecurityException) {
            clearLiveNotification()
        }
    }

    /**
     * Posts the ongoing progress notification, timing out a minute after `endTime`, or the
     * completion notification when the request is already due. Returns whether ticks should continue.
     */
    private fun scheduleOrShow(request: LiveUpdateRequest): Boolean {
        val now = System.currentTimeMillis()
        // With 30000 ms remaining, setTimeoutAfter receives 90000, so the system removes the
        // notification a minute after the end if nothing replaces it.
        val remaining = request.endTime - now
        // At or past the end, the completion notification replaces the progress one, and returning
        // false stops further ticks.
        if (remaining <= 0) {
            showNotification(request)
            return false
        }
        val notification =
            NotificationCompat.Builder(appContext, "focus_live_updates")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(FocusNotifications.getFlightTitle(appContext, sharedStore.birdName))
                .setContentText(request.title)
                .setCategory(Notification.CATEGORY_STOPWATCH)
                // Determinate progress in percent of the elapsed session.
                .setProgress(100, progressPercent(request, now), false)
                .setWhen(request.endTime)
                .setOngoing(true)
                .setShowWhen(true)
                .setLocalOnly(true)
                .setTimeoutAfter(remaining + 60_000)
                .setAutoCancel(true)
                .setRequestPromotedOngoing(true)
                .setContentIntent(FocusNotifications.createContentIntent(appContext))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .build()
        try {
            NotificationManagerCompat.from(appContext).notify(LIVE_UPDATE_NOTIF_ID, notification)
            return true
        } catch (e: SecurityException) {
            // reset drops the request and any queued tick but leaves an earlier notification in
            // place.
            reset()
            return false
        }
    }

    private fun progressPercent(request: LiveUpdateRequest, now: Long): Int {
        val total = request.endTime - request.startTime
        // A zero or negative session span counts as complete.
        if (total <= 0) return 100
        val elapsed = (now - request.startTime).coerceIn(0L, total)
        // Elapsed time is clamped to the span: a 60000 ms session with 15000 ms elapsed gives
        // 15000*100/60000 = 25.
        return (elapsed * 100 / total).toInt()
    }

    /**
     * Schedules the next progress refresh at the next whole-percent boundary, at least one second
     * away. Nothing is scheduled once the session has ended.
     */
    private fun scheduleNextTick(request: LiveUpdateRequest) {
        val now = System.currentTimeMillis()
        val total = request.endTime - request.startTime
        if (total <= 0 || now >= request.endTime) return
        // The cap at 99 keeps the next boundary at or before endTime.
        val currentPercent = (((now - request.startTime).coerceAtLeast(0L)) * 100 / total).coerceAtMost(99)
        // Example: total 60000 and 15300 ms elapsed give currentPercent 25 and nextBoundary
        // startTime + 15600, a 300 ms delay that the floor below raises to 1000.
        val nextBoundary = request.startTime + (currentPercent + 1L) * total / 100
        val delay = (nextBoundary - now).coerceAtLeast(1_000L)
        // Removing first keeps at most one tick queued.
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, delay)
    }

    private fun formatTitle(request: LiveUpdateRequest): String =
        appContext.getString(R.string.widget_focus_live_title, sharedStore.birdName, request.finchLine)

    private fun readActiveEndTime(): Long? {
        val notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return null
        // Both builders set `when` to endTime, so reading it back from the posted notification
        // recovers the end time without pendingRequest. A value of 0 or less is treated as absent.
        return notificationManager.activeNotifications
            .firstOrNull { it.id == LIVE_UPDATE_NOTIF_ID }
            ?.notification
            ?.`when`
            ?.takeIf { it > 0L }
    }

    fun expireIfDue() {
        if (!isSupportedSdk()) return
        // The in-memory request takes priority; with neither source available, nothing happens.
        val endTime = pendingRequest?.endTime ?: readActiveEndTime() ?: return
        if (endTime <= System.currentTimeMillis()) {
            clearLiveNotification()
        }
    }

    override fun showRequest(request: LiveUpdateRequest) {
        if (!isSupportedSdk()) return
        // Any earlier session is cleared first, even when the new request is then rejected as
        // already over or for lack of permission.
        clearLiveNotification()
        if (request.endTime - System.currentTimeMillis() <= 0) return
        if (!canPostNotifications()) return
        FocusNotifications.createChannel(appContext)
        pendingRequest = request
        if (scheduleOrShow(request)) scheduleNextTick(request)
    }

    override fun clearLiveNotification() {
        reset()
        NotificationManagerCompat.from(appContext).cancel(LIVE_UPDATE_NOTIF_ID)
    }

    /** Drops the queued tick and any completion that startLiveUpdate has still to post. */
    fun cancelUpdates() { handler.removeCallbacksAndMessages(null) }

    fun reset() {
        pendingRequest = null
        cancelUpdates()
    }

    private fun canPostNotifications(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    private fun isSupportedSdk(): Boolean = Build.VERSION.SDK_INT >= LIVE_UPDATE_MIN_SDK

    companion object {
        private const val LIVE_UPDATE_MIN_SDK = 36
        /**
         * Every notification this class posts or cancels uses this one id, so each post replaces
         * the previous one.
         */
        private const val LIVE_UPDATE_NOTIF_ID = 46624
    }
}
