/*
 * Runs while a blocking session is active. Once a second it reads the app in front and covers it
 * with FocusOverlay unless the session allows it (or it is always allowed); it stops itself when
 * no session is due any more.
 */
package com.tordatro.finch

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.widget.DrawableIds
import app.widget.FocusOverlay
import app.widget.PackageAllowlist
import app.widget.UsageTracker

class AppBlockingForegroundService : Service() {
    /**
     * The handler uses the main looper, so every check and overlay change runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var overlay: FocusOverlay
    private lateinit var usageTracker: UsageTracker
    private var alwaysAllowed: Set<String> = emptySet()
    /**
     * The runnable re-posts itself only while check returns true. That keeps at most one pending
     * poll per chain and lets the chain end by itself when the session is over.
     */
    private val poll = object : Runnable {
        override fun run() {
            if (check()) handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    override fun onCreate() {
        super.onCreate()
        overlay = FocusOverlay(this) {}
        usageTracker = UsageTracker(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is recreated on every start command at low importance. Its name doubles as
        // the notification title.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.blocking_channel_name), NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(DrawableIds.notif)
            .setContentTitle(getString(R.string.blocking_channel_name))
            .setOngoing(true)
            .build()
        // This must run soon after startForegroundService, or the system stops the service.
        startForeground(NOTIFICATION_ID, notification)
        alwaysAllowed = PackageAllowlist.collectAllowedPackages(this)
        // Removing pending polls first means a repeated start command restarts the single chain
        // instead of adding a second one.
        handler.removeCallbacks(poll)
        handler.post(poll)
        // START_STICKY lets the system restart the service with a null intent. That is harmless,
        // because the intent is never read.
        return START_STICKY
    }

    /** Shows or hides the overlay for the app in front; false once the session is over. */
    private fun check(): Boolean {
        val now = System.currentTimeMillis()
        val session = BlockingScheduleManager.computeBlockState(this, now)
        // A session whose endAtMillis equals now already counts as over; the service stops and the
        // poll chain ends.
        if (session == null || session.endAtMillis <= now) {
            stopSelf()
            return false
        }
        val front = usageTracker.findForegroundApp(now)
        // An unknown foreground app (null) is never blocked, so the overlay is removed while the
        // front app can't be determined.
        val blocked = front != null && front !in session.allowedPackageNames &&
            front !in alwaysAllowed
        if (blocked) overlay.showOverlay(session) else overlay.removeOverlay()
        return true
    }

    /**
     * Removing the callbacks stops any poll still queued. The overlay is taken down so it does not
     * outlive the service.
     */
    override fun onDestroy() {
        handler.removeCallbacks(poll)
        overlay.removeOverlay()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "app_blocking"
        private const val NOTIFICATION_ID = 46625
        private const val POLL_INTERVAL_MS = 1_000L

        /**
         * Uses startForegroundService, which obliges onStartCommand to call startForeground.
         */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, AppBlockingForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AppBlockingForegroundService::class.java))
        }
    }
}
