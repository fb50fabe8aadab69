/*
 * Drives a home-screen mood-log widget. It reacts to broadcasts that log or undo a mood, to
 * day-boundary and clock changes, and to resizing, deletion and disabling, then redraws the placed
 * instances. Every redraw goes through launchWidgetUpdate, which keeps one coroutine per widget id
 * in the shared jobs map and resolves the AddTagsVariant on the IO dispatcher. It then takes
 * either the legacy RemoteViews path or the image path, which writes bitmaps into a per-widget
 * image session and publishes them only after the manager accepts the views. Companion state is
 * shared by every receiver instance in the process, and onReceive holds the broadcast open with
 * goAsync until queued updates finish.
 */
package com.tordatro.finch

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.SizeF
import android.widget.RemoteViews
import com.google.firebase.crashlytics.FirebaseCrashlytics
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider
import app.experiments.AssignmentFileStorage
import app.cysario.widget.AddTagsVariant
import app.cysario.widget.MoodLevel
import app.cysario.widget.CysaRioRenderModel
import app.cysario.widget.CysaRioStore
import app.cysario.widget.CysaRioWidgetBuilder
import app.cysario.widget.CysaRioWidgetData
import app.cysario.widget.CysaRioWidgetLayout
import app.cysario.widget.PreviewRenderer
import app.cysario.widget.WidgetRenderer
import app.cysario.widget.WidgetSizes
import app.cysario.widget.resolveState
import app.widget.readWidgetStateOrDefault as readWidgetState
import kotlinx.coroutines.*
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.roundToInt

class FinchCysaRioWidgetProvider : HomeWidgetProvider() {

    companion object {
        private const val TAG = "CysaRioWidget"
        private const val ACTION_DAY_BOUNDARY_REFRESH = "com.tordatro.finch.action.MOOD_LOG_DAY_BOUNDARY_REFRESH"
        private const val ACTION_LOG_MOOD = "com.tordatro.finch.action.LOG_MOOD_FROM_WIDGET"
        private const val ACTION_UNDO_MOOD = "com.tordatro.finch.action.UNDO_MOOD_FROM_WIDGET"
        private const val EXTRA_MOOD = "moodValue"
        private const val EXTRA_PENDING_UUID = "pendingUuid"
        private const val KEY_SMALL_MOOD_LOG_WIDGET_ENABLED = "smallCysaRioWidgetEnabled"
        private const val KEY_RESIZABLE_LAYOUT = "cysaRioWidgetResizableLayout"
        private const val RESIZABLE_WIDGET_INFO_KEY = "com.tordatro.finch.mood_log_widget_resizable"
        private const val LAYOUT_4X2 = "4x2"
        private const val REQUEST_DAY_BOUNDARY_REFRESH = 7400

        /**
         * SupervisorJob keeps one failed child from cancelling the other updates. Main.immediate
         * runs launched code at once when already on the main thread. Nothing in this class
         * cancels the scope itself.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        /**
         * Holds the latest update job for each appWidgetId. A newer launch for the same id cancels
         * and replaces the entry, and an entry removes itself on completion only while it still
         * maps to that job.
         */
        private val jobs = mutableMapOf<Int, Job>()

        /**
         * The single delayed redraw timed to the pending log's undo deadline. Only one exists for
         * all widgets, and every scheduling path cancels the previous one first.
         */
        @Volatile
        private var job: Job? = null

        /**
         * True only while that delayed redraw is still waiting or running. onUpdate uses it so a
         * routine update does not restart a countdown already in progress.
         */
        private val hasActiveJob: Boolean
            get() = job?.isActive == true

        private fun cancelDelayedRefresh() {
            job?.cancel()
            job = null
        }

        // Redraws the widgets once the pending mood log can no longer be undone.
        private fun Context.scheduleDelayedRefresh(store: CysaRioStore) {
            cancelDelayedRefresh()
            val context = applicationContext
            // With no pending log there is nothing to expire, so no timer is started.
            val pendingLog = store.readWidgetState().findLatestPendingLog() ?: return
            val now = System.currentTimeMillis()
            if (!pendingLog.isAwaitingCommit(now)) return
            // Example: a deadline of 10_000 and a now of 4_000 give a 6_000 ms wait. If the
            // deadline has already passed while isAwaitingCommit still holds, the clamp gives 0 and no
            // timer is started.
            val delayMillis = maxOf(0L, pendingLog.commitAfterMillis - now)
            if (delayMillis == 0L) return
            // Captures the application context rather than the receiver's, because the coroutine
            // outlives this broadcast.
            job = scope.launch {
                delay(delayMillis)
                redrawAllWidgets(context, store)
            }
        }

        // 在下一个日期边界重新渲染组件。
        private fun Context.scheduleAlarm() {
            // Cancelling first leaves at most one boundary alarm, since the cancel call matches
            // the same request code and action.
            cancelRefreshAlarm()

            val context = applicationContext
            val triggerAt = MoodLevel.nextBoundary(System.currentTimeMillis())
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = context.createRefreshIntent()
            try {
                // RTC_WAKEUP uses wall-clock time and wakes the device. setAndAllowWhileIdle can
                // fire during Doze, but the system does not promise exact timing.
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    pendingIntent,
                )
            } catch (error: IllegalStateException) {
                // A dropped alarm is only logged. The widget then waits for the next update or a
                // date, time or time-zone broadcast.
                Log.w(TAG, "Alarm dropped: the app is at Android's concurrent-alarm limit", error)
            }
        }

        private fun Context.cancelRefreshAlarm() {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(createRefreshIntent())
        }

        private fun Context.createRefreshIntent(): PendingIntent {
            // The request code, target component and action are identical on every call, so
            // scheduling and cancelling address the same PendingIntent. FLAG_UPDATE_CURRENT reuses
            // it, and the immutable flag satisfies newer platform rules.
            return PendingIntent.getBroadcast(
                this,
                REQUEST_DAY_BOUNDARY_REFRESH,
                Intent(this, FinchCysaRioWidgetProvider::class.java).apply {
                    action = ACTION_DAY_BOUNDARY_REFRESH
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        fun setSmallWidgetEnabled(context: Context, enabled: Boolean) {
            // updateAppWidgetProviderInfo exists only from API 28, so older devices ignore this
            // switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val preferences = HomeWidgetPlugin.getData(context)
                // Acts when the key has never been written or the value differs. The first call
                // therefore always applies and redraws, and repeating the stored value does
                // nothing.
                if (!preferences.contains(KEY_SMALL_MOOD_LOG_WIDGET_ENABLED) ||
                    preferences.getBoolean(KEY_SMALL_MOOD_LOG_WIDGET_ENABLED, false) != enabled
                ) {
                    // Passing the meta-data name swaps in the provider info declared under it, and
                    // null restores the manifest default.
                    AppWidgetManager.getInstance(context).updateAppWidgetProviderInfo(
                        ComponentName(context, FinchCysaRioWidgetProvider::class.java),
                        if (enabled) RESIZABLE_WIDGET_INFO_KEY else null,
                    )
                    preferences.edit().putBoolean(KEY_SMALL_MOOD_LOG_WIDGET_ENABLED, enabled).apply()
                    // Redraws at once so placed widgets switch paths without waiting for the next
                    // update.
                    redrawAllWidgets(context, CysaRioStore(preferences))
                }
            }
        }

        fun isResizableEnabled(context: Context): Boolean {
            // Always false below API 28, whatever the stored flag says.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                HomeWidgetPlugin.getData(context)
                    .getBoolean(KEY_SMALL_MOOD_LOG_WIDGET_ENABLED, false)
        }

        // 持久化选项直接控制新图片实现和旧版回退实现。
        fun getLayoutKey(context: Context, options: Bundle): String {
            // Example: with the feature off but the widget's options flagged, the size-based key
            // from WidgetSizes is still returned. With the feature off and no flag, the result is
            // "4x2".
            return when {
                isResizableEnabled(context) ||
                    options.getBoolean(KEY_RESIZABLE_LAYOUT) -> {
                    WidgetSizes.sizeCategory(options)
                }
                else -> LAYOUT_4X2
            }
        }

        private fun redrawAllWidgets(context: Context, store: CysaRioStore) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, FinchCysaRioWidgetProvider::class.java)
            )
            // With no widgets placed, the undo timer is stopped as well, since it has nothing to
            // redraw.
            if (appWidgetIds.isEmpty()) {
                cancelDelayedRefresh()
                return
            }
            // State is read once and shared by every widget's update.
            val widgetData = store.readWidgetState()
            for (appWidgetId in appWidgetIds) {
                launchWidgetUpdate(context, appWidgetManager, appWidgetId, widgetData)
            }
        }

        private fun reportImageFailure(error: Throwable) {
            Log.w(TAG, "Cannot save or clean up widget images", error)
            FirebaseCrashlytics.getInstance().recordException(error)
        }

        private fun Context.saveWidgetImage(
            model: CysaRioRenderModel,
            imageSession: WidgetImageStore.WidgetImageSession,
        ): File {
            // Renders at the model's scale. The PNG quality argument is ignored because PNG is
            // lossless.
            val bitmap = PreviewRenderer.render(
                context = this,
                layout = model.layout,
                content = model.content,
                density = model.scale,
            )
            try {
                return imageSession.writeImage { output ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                }
            } finally {
                // Recycles the bitmap whether or not the write succeeded, so a failed write does
                // not keep its pixels alive.
                bitmap.recycle()
            }
        }

        private fun Context.imageStore(): WidgetImageStore {
            return FinchWidgetImageProvider.createImageSession(
                this,
                FinchCysaRioWidgetProvider::class.java,
            )
        }

        /**
         * Prepares each widget update asynchronously; a newer update for the
         * same widget cancels the pending one.
         */
        private fun launchWidgetUpdate(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            widgetData: CysaRioWidgetData?,
            options: Bundle = appWidgetManager.getAppWidgetOptions(appWidgetId),
        ) {
            // A still-running update for this widget is abandoned, so only the newest data and
            // options reach the screen.
            jobs.remove(appWidgetId)?.cancel()
            // Started lazily so the job is stored in the map and its completion handler is
            // attached before any of its code runs. Otherwise a job that finished immediately
            // could leave a stale entry behind.
            val updateJob = scope.launch(start = CoroutineStart.LAZY) {
                try {
                    val now = System.currentTimeMillis()
                    // A null state is rendered as empty data.
                    val currentState = (widgetData ?: CysaRioWidgetData.empty()).resolveState(now)
                    // Runs on the IO dispatcher. The remaining work resumes on the main
                    // dispatcher.
                    val assignmentVariant = withContext(Dispatchers.IO) {
                        AddTagsVariant.fromState(
                            state = currentState,
                            assignmentStorage = AssignmentFileStorage(context),
                        )
                    }
                    applyWidgetUpdate(
                        context = context,
                        appWidgetManager = appWidgetManager,
                        appWidgetId = appWidgetId,
                        widgetData = widgetData,
                        options = options,
                        assignmentVariant = assignmentVariant,
                    )
                } catch (exception: CancellationException) {
                    // Cancellation from a newer update must propagate rather than be logged as a
                    // failure.
                    throw exception
                } catch (exception: Exception) {
                    // Other failures are only logged, and the widget keeps whatever it showed
                    // before.
                    Log.w(TAG, "Cannot prepare widget update", exception)
                }
            }
            jobs[appWidgetId] = updateJob
            // The two-argument remove deletes the entry only while it still points to this job, so
            // a finishing old job cannot evict its replacement.
            updateJob.invokeOnCompletion { jobs.remove(appWidgetId, updateJob) }
            updateJob.start()
        }

        private fun applyWidgetUpdate(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            widgetData: CysaRioWidgetData?,
            options: Bundle,
            assignmentVariant: AddTagsVariant,
        ) {
            // Read fresh on every update, so a change made by setSmallWidgetEnabled applies to the
            // next draw.
            val resizableActive = isResizableEnabled(context)

            // Mark the widget as using the resizable layout while that variant is enabled.
            if (resizableActive && !options.getBoolean(KEY_RESIZABLE_LAYOUT)) {
                // Stores the flag in the widget's own options. The widget then stays on the image
                // path even after the feature is turned off, which getLayoutKey and the check
                // below rely on.
                options.putBoolean(KEY_RESIZABLE_LAYOUT, true)
                appWidgetManager.updateAppWidgetOptions(appWidgetId, options)
            }

            // Keep legacy widgets in their original RemoteViews path.
            val useImageLayout = resizableActive ||
                options.getBoolean(KEY_RESIZABLE_LAYOUT)
            if (!useImageLayout) {
                // The legacy path builds plain RemoteViews from the width alone and opens no image
                // session.
                val views = CysaRioWidgetBuilder.buildWidget(
                    context,
                    widgetData,
                    WidgetSizes.preferredWidth(context, options),
                    System.currentTimeMillis(),
                    assignmentVariant,
                )
                updateWidgetSafely(appWidgetManager, appWidgetId, views)
                return
            }

            updateWidgetImage(
                context = context,
                appWidgetManager = appWidgetManager,
                appWidgetId = appWidgetId,
                widgetData = widgetData,
                options = options,
                assignmentVariant = assignmentVariant,
            )
        }

        /**
         * Publishes the written images only once the launcher accepted the update.
         */
        private fun updateWidgetImage(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            widgetData: CysaRioWidgetData?,
            options: Bundle,
            assignmentVariant: AddTagsVariant,
        ) {
            // If no session can be opened, the update is skipped and the widget keeps its old
            // content.
            val imageSession = try {
                context.imageStore().openWidgetSession(appWidgetId)
            } catch (exception: IOException) {
                Log.w(TAG, "Cannot save or clean up widget images", exception)
                FirebaseCrashlytics.getInstance().recordException(exception)
                return
            }

            try {
                val views = buildRemoteViews(
                    context = context,
                    widgetData = widgetData,
                    options = options,
                    imageSession = imageSession,
                    assignmentVariant = assignmentVariant,
                )
                // Publishing only after the manager accepts the views means a rejected update
                // never replaces images the current views may still show.
                if (updateWidgetSafely(appWidgetManager, appWidgetId, views)) {
                    imageSession.publish()
                }
            } catch (exception: IOException) {
                Log.w(TAG, "Cannot save or clean up widget images", exception)
                FirebaseCrashlytics.getInstance().recordException(exception)
            } finally {
                // Closing always runs. Its failure is reported but not rethrown, so it cannot mask
                // the outcome of the update.
                runCatching { imageSession.close() }.onFailure {
                    Log.w(TAG, "Cannot save or clean up widget images", it)
                    FirebaseCrashlytics.getInstance().recordException(it)
                }
            }
        }

        /**
         * Returns whether the manager accepted the views. The manager throws
         * IllegalArgumentException when it rejects them, for example when they are too large.
         */
        private fun updateWidgetSafely(
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews,
        ): Boolean {
            return try {
                appWidgetManager.updateAppWidget(appWidgetId, views)
                true
            } catch (error: IllegalArgumentException) {
                Log.w(TAG, "Widget update rejected; keeping the previous content", error)
                FirebaseCrashlytics.getInstance().recordException(error)
                false
            }
        }

        private fun buildRemoteViews(
            context: Context,
            widgetData: CysaRioWidgetData?,
            options: Bundle,
            imageSession: WidgetImageStore.WidgetImageSession,
            assignmentVariant: AddTagsVariant,
        ): RemoteViews {
            // Resolve the state once; only the per-size output differs.
            val data = widgetData ?: CysaRioWidgetData.empty()
            // A single timestamp keeps every size variant showing the same moment.
            val now = System.currentTimeMillis()
            val state = data.resolveState(now)
            val widgetSizes = WidgetSizes.fromBundle(options)
            val scale = widgetSizes.computeDensityScale(context)

            // Large layouts reuse their RemoteViews content per wide-width flag;
            // the other sizes are rendered to images one by one.
            val remoteViewContentCache = mutableMapOf<SizeF, RemoteViews>()
            // Keyed only by the wide-width flag, so large sizes trigger at most two builds however
            // many sizes the launcher reports.
            val wideOverlayCache = mutableMapOf<Boolean, RemoteViews>()

            for (size in widgetSizes.sizeList) {
                val layout = CysaRioWidgetLayout(size.width, size.height)
                // Large layouts stay as live RemoteViews, while smaller ones are drawn to an image
                // file.
                val views = if (layout.isLarge) {
                    val widthDp = size.width.roundToInt()
                    // Example: two large sizes that are both wide share one build, and
                    // adaptToLayout is then applied to each width separately.
                    val cacheKey = CysaRioWidgetBuilder.isWideWidth(widthDp)
                    val content = wideOverlayCache.getOrPut(cacheKey) {
                        CysaRioWidgetBuilder.buildWidget(
                            context,
                            widgetData,
                            widthDp,
                            now,
                            assignmentVariant,
                        )
                    }
                    CysaRioWidgetBuilder.adaptToLayout(
                        context,
                        content,
                        widthDp,
                    )
                } else {
                    val renderModel = state.toRenderModel(
                        context = context,
                        data = data,
                        now = now,
                        layout = layout,
                        scale = scale,
                        addTagsVariant = assignmentVariant,
                    )
                    // Each image goes into the same session, so either the whole set is published
                    // together or none of it is.
                    val imageFile = context.saveWidgetImage(
                        model = renderModel,
                        imageSession = imageSession,
                    )
                    val imageUri = FinchWidgetImageProvider.grantLauncherAccess(context, imageFile)
                    WidgetRenderer.buildRemoteViews(context, renderModel, imageUri)
                }
                // Keyed by the exact size reported, one entry per size in the list.
                remoteViewContentCache[size] = views
            }

            // Hands the per-size map to WidgetSizes, which assembles the single RemoteViews that
            // is returned.
            return widgetSizes.buildRemoteViews(remoteViewContentCache)
        }
    }

    /**
     * Clock and boundary broadcasts arrive here. With no widgets left, the boundary alarm is
     * cancelled rather than rescheduled.
     */
    private fun Context.refreshWidgets() {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val widgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(this, FinchCysaRioWidgetProvider::class.java)
        )
        if (widgetIds.isEmpty()) {
            cancelRefreshAlarm()
            return
        }
        val widgetData = HomeWidgetPlugin.getData(this)
        // Goes through onUpdate so the timers and the alarm are rescheduled along with the redraw.
        onUpdate(this, appWidgetManager, widgetIds, widgetData)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    ) {
        // State is read once for all ids in this batch.
        val store = CysaRioStore(widgetData)
        val data = store.readWidgetState()
        appWidgetIds.forEach { updateWidget(context, appWidgetManager, it, data) }
        // Leaves a running undo countdown alone and only starts one when none is active.
        if (!hasActiveJob) context.scheduleDelayedRefresh(store)
        // Rescheduled on every update, so the next boundary alarm always reflects the current
        // time.
        context.scheduleAlarm()
    }
    private fun handleIntent(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_LOG_MOOD -> {
                // The default of -1 falls outside 1..5, so a missing or out-of-range extra is
                // ignored.
                val mood = intent.getIntExtra(EXTRA_MOOD, -1)
                if (mood !in 1..5) return

                val widgetData = HomeWidgetPlugin.getData(context)
                val store = CysaRioStore(widgetData)
                context.saveMood(store, mood)
                // Saving creates a pending log, so the undo-deadline redraw and the boundary alarm
                // are set up after it.
                context.scheduleDelayedRefresh(store)
                context.scheduleAlarm()
            }
            ACTION_UNDO_MOOD -> {
                // A missing extra returns through the elvis operator, and a malformed UUID string
                // returns through the catch. Nothing is changed in either case.
                val uuid = try {
                    UUID.fromString(intent.getStringExtra(EXTRA_PENDING_UUID) ?: return)
                } catch (error: IllegalArgumentException) {
                    return
                }
                val widgetData = HomeWidgetPlugin.getData(context)
                val store = CysaRioStore(widgetData)
                // Stops the countdown before undoing, so it cannot redraw against the log being
                // removed.
                job?.cancel().also { job = null }
                context.undoMood(store, uuid)
                context.scheduleDelayedRefresh(store)
                context.scheduleAlarm()
            }
            // Date, time and time-zone changes can move the boundary, so they redraw and
            // reschedule the alarm just like the alarm itself.
            ACTION_DAY_BOUNDARY_REFRESH,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED -> context.refreshWidgets()
            else -> super.onReceive(context, intent)
        }
    }
    private fun Context.saveMood(store: CysaRioStore, mood: Int) {
        try {
            // If storing fails, the redraw is skipped and the widget keeps showing its previous
            // state.
            store.addPendingLog(mood.toLong())
        } catch (error: Exception) {
            Log.w(TAG, "Failed to save a widget mood", error)
            return
        }
        redrawAllWidgets(this, store)
    }
    private fun Context.undoMood(store: CysaRioStore, uuid: UUID) {
        try {
            // A failed undo is logged and leaves the widgets untouched.
            store.commitPendingLog(uuid)
        } catch (error: Exception) {
            Log.w(TAG, "Failed to undo a widget mood", error)
            return
        }
        redrawAllWidgets(this, store)
    }
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: CysaRioWidgetData,
    ) = launchWidgetUpdate(context, appWidgetManager, appWidgetId, widgetData)
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val widgetData = HomeWidgetPlugin.getData(context)
        val state = CysaRioStore(widgetData).readWidgetState()
        launchWidgetUpdate(
            context = context,
            appWidgetManager = appWidgetManager,
            appWidgetId = appWidgetId,
            widgetData = state,
            options = newOptions,
        )
    }
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val imageStore = context.imageStore()
        appWidgetIds.forEach { appWidgetId ->
            jobs.remove(appWidgetId)?.cancel()
            // A failed deletion is reported and does not stop cleanup of the remaining ids.
            runCatching { imageStore.deleteWidgetImages(appWidgetId) }
                .onFailure { reportImageFailure(it) }
        }
        super.onDeleted(context, appWidgetIds)
    }
    override fun onDisabled(context: Context) {
        // Runs once the last widget is removed. It iterates a copy because completing jobs remove
        // themselves from the map.
        jobs.values.toList().forEach(Job::cancel)
        job?.cancel().also { job = null }
        context.cancelRefreshAlarm()
        // Deletes all stored images, with any failure reported rather than thrown.
        runCatching { context.imageStore().deleteAllImages() }
            .onFailure { reportImageFailure(it) }
        super.onDisabled(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The finally block runs even if handling throws, so update jobs launched here are
            // still waited for.
            handleIntent(context, intent)
        } finally {
            // Takes a snapshot, since jobs remove themselves from the map as they complete.
            val jobsToWait = jobs.values.toList()
            if (jobsToWait.isNotEmpty()) {
                // goAsync keeps the broadcast alive after onReceive returns. finish is called once
                // every snapshotted job has completed or been cancelled.
                val pendingResult = goAsync()
                scope.launch {
                    try {
                        jobsToWait.joinAll()
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
        }
    }
}
