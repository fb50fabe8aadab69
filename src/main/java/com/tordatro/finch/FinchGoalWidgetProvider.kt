/*
 * Drives a home-screen goal widget: it renders the current goal, cheer, all-done, no-goals or
 * open-app screen into RemoteViews and turns button taps into changes to stored widget actions.
 * onUpdate loads GoalWidgetData and GoalWidgetActions from the shared preferences, renders each
 * widget through updateWidget, buildForSizes and buildViews, then arms an alarm for the next
 * screen change. Button taps come back as explicit broadcasts to onReceive. Their handlers save
 * the actions first and then call refreshWidgets, which re-enters onUpdate, so every re-render
 * reads what was just saved. Completing a goal shows a cheer that expires 2000 ms later, and a
 * delayed second refresh clears it.
 */
package com.tordatro.finch

import app.widget.ArrayIds
import app.widget.DrawableIds
import app.widget.GoalWidgetCheer
import app.widget.GoalWidgetDay
import app.widget.GoalWidgetLater
import app.widget.GoalWidgetUris
import app.widget.LayoutIds
import app.widget.NotificationCanceller
import app.widget.StreakTimeline
import app.widget.StreakWidgetScheduler
import app.widget.StringIds
import app.widget.ViewIds
import app.widget.WidgetBitmapLoader
import app.widget.createRemoteViews

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

import androidx.core.graphics.createBitmap
import androidx.core.os.BundleCompat

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SizeF
import android.view.View
import android.widget.RemoteViews

/**
 * The system creates a receiver instance per broadcast, so nothing is kept in fields; all state
 * passes through the shared preferences.
 */
class FinchGoalWidgetProvider : HomeWidgetProvider() {

    /** Resolves the screen for one widget and pushes its views for every reported size. */
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        data: GoalWidgetData?,
        actions: GoalWidgetActions,
    ) {
        // Any exception while resolving the screen is logged and replaced by NeedsApp, so the
        // widget still gets an update instead of keeping stale views.
        val screen = try {
            // The same offset clock is used by scheduleAlarm and the action handlers, so
            // rendering, scheduling and stored timestamps agree on the current time.
            FinchState.stateFor(data, actions, GoalWidgetData.clockWithOffset(data))
        } catch (e: Exception) {
            Log.e(TAG, "Error resolving goal widget", e)
            FinchState.NeedsApp
        }

        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        val remoteViews = buildForSizes(options) { buildViews(context, appWidgetId, screen, it) }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    /** Builds one layout per reported size on Android 12+, else picks the layout by minimum width. */
    private fun buildForSizes(
        options: Bundle,
        build: (Boolean) -> RemoteViews,
    ): RemoteViews {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The key holds the sizes the host reports in dp; zero-sized entries are dropped and
            // distinct keeps each size from being built twice. For example, widths 180 and 250
            // give one small and one regular layout.
            val sizes = BundleCompat.getParcelableArrayList(options, "appWidgetSizes", SizeF::class.java)
                ?.filter { it.width > 0f && it.height > 0f }
                ?.distinct()
                ?: emptyList()
            if (sizes.isNotEmpty()) {
                return createRemoteViews(sizes.associateWith { build(it.width < 200f) })
            }
        }
        // A missing key reads as 0, which falls outside 1 until 200, so an unknown width gets the
        // regular layout; 150 gives small, 200 gives regular.
        val minWidth = options.getInt("appWidgetMinWidth")
        return build(minWidth in 1 until 200)
    }

    /**
     * Builds a fresh RemoteViews from the chosen layout, sets baseline visibility and colours,
     * then lets exactly one screen branch fill content and set the root click target.
     */
    private fun buildViews(
        context: Context,
        appWidgetId: Int,
        screen: FinchState,
        isSmall: Boolean,
    ): RemoteViews {
        val layoutId = if (isSmall) LayoutIds.goalWidgetSmall else LayoutIds.goalWidget
        val remoteViews = RemoteViews(context.packageName, layoutId)

        // These defaults suit the goal screen; bindContent, used by the other screens, flips the
        // icon and prompt views back and hides the buttons.
        remoteViews.setViewVisibility(ViewIds.metaRow, View.GONE)
        remoteViews.setViewVisibility(ViewIds.detailText, View.GONE)
        remoteViews.setViewVisibility(
            ViewIds.counterBadge,
            View.GONE
        ) // Hidden by default, shown for goals with counters
        remoteViews.setViewVisibility(ViewIds.buttonRow, View.VISIBLE)
        if (isSmall) {
            remoteViews.setViewVisibility(ViewIds.smallGoalIconFrame, View.VISIBLE)
            remoteViews.setViewVisibility(ViewIds.iconImage, View.GONE)
        } else {
            remoteViews.setViewVisibility(ViewIds.promptText, View.VISIBLE)
        }

        // The palette is applied before content so that the icon tiles drawn below use the same
        // colours as the surfaces.
        val palette = screen.palette
        applyPalette(remoteViews, palette)
        val resources = context.resources

        when (screen) {
            is FinchState.Goal -> {
                val goal = screen.goal
                if (isSmall) {
                    // On small layouts the glyph is tried first; if glyphId is null or the loader
                    // returns null, the goal's emoji (or a star) is drawn at 28 dp instead.
                    val bitmap = goal.glyphId?.let {
                        WidgetBitmapLoader.loadGoalWidget(context, it)
                    } ?: createEmojiBitmap(context, goal.emoji ?: "⭐", 28f)
                    remoteViews.setImageViewBitmap(
                        ViewIds.smallGoalIcon,
                        bitmap
                    )
                } else {
                    remoteViews.setTextViewText(
                        ViewIds.promptText,
                        screen.prompt.getLabel(context)
                    )
                    // The large layout uses iconId, not glyphId, and falls back to the emoji drawn
                    // on a tilted tile.
                    remoteViews.setImageViewBitmap(
                        ViewIds.iconImage,
                        createIconBitmap(context, goal.iconId, goal.emoji ?: "⭐", palette)
                    )
                }

                remoteViews.setTextViewText(ViewIds.titleText, goal.text)
                // The badge shows only for goals with a counter; for a count of 2 and a goal of 5,
                // both numbers go into the progress text and its spoken description. The meta row
                // exists only in the large layout.
                if (screen.counter != null) {
                    remoteViews.setViewVisibility(ViewIds.counterBadge, View.VISIBLE)
                    remoteViews.setTextViewText(
                        ViewIds.counterText,
                        resources.getString(StringIds.counterProgress, screen.counter.count, screen.counter.target)
                    )
                    remoteViews.setContentDescription(
                        ViewIds.counterBadge,
                        resources.getString(
                            StringIds.counterDescription,
                            screen.counter.count,
                            screen.counter.target
                        )
                    )
                    if (!isSmall) {
                        remoteViews.setViewVisibility(ViewIds.metaRow, View.VISIBLE)
                    }
                }

                // A null timeLabel passes null, which setDetailText treats as "hide the detail".
                setDetailText(remoteViews, goal.timeLabel?.let {
                    resources.getString(StringIds.timeLabel, it)
                })
                bindGoalButtons(context, remoteViews, appWidgetId, screen)
                remoteViews.setOnClickPendingIntent(ViewIds.root, createActivityIntent(context, screen.buildUri()))
            }

            is FinchState.Cheer -> {
                // The script index comes from the goal's bulletUuid, so the same goal always gets
                // the same cheer line on every re-render while the cheer lasts.
                val cheerScripts =
                    resources.getStringArray(ArrayIds.cheerScripts)
                val script = cheerScripts[hashToBucket(screen.goal.bulletUuid, cheerScripts.size)]
                val promptText = script
                val primaryText = resources.getString(
                    StringIds.counterDescription,
                    screen.progress.count,
                    screen.progress.target
                )
                // The detail names the next goal if there is one, otherwise it shows how many
                // goals are done.
                val detailText = screen.next?.let {
                    resources.getString(StringIds.nextGoal, it.text)
                } ?: getCountLabel(context, screen.progress.count)
                // colorKey doubles as the icon id, defaulting to cheer_blue; if no bitmap loads
                // for it, the party emoji is drawn on a tile.
                val iconId = screen.goal.cheerIconId ?: "cheer_blue"
                val fallbackEmoji = "🎉"

                // The small layout has room only for the script and the progress line, so
                // detailText is left out; both layouts hide the button row.
                if (isSmall) {
                    bindContent(
                        context,
                        remoteViews,
                        isSmall,
                        palette,
                        iconId,
                        fallbackEmoji,
                        promptText,
                        primaryText
                    )
                } else {
                    remoteViews.setTextViewText(ViewIds.promptText, promptText)
                    remoteViews.setImageViewBitmap(
                        ViewIds.iconImage,
                        createIconBitmap(context, iconId, fallbackEmoji, palette)
                    )
                    remoteViews.setTextViewText(ViewIds.titleText, primaryText)
                    setDetailText(remoteViews, detailText)
                    remoteViews.setViewVisibility(ViewIds.buttonRow, View.GONE)
                }
                remoteViews.setOnClickPendingIntent(
                    ViewIds.root,
                    createActivityIntent(context, GoalWidgetUris.buildUri("home"))
                )
            }

            is FinchState.AllDone -> {
                // Only the exact part "bedtime" picks the bedtime message; any other value, null
                // included, picks the daily one.
                val stringId = if (screen.part == "bedtime") StringIds.allDoneBedtime else StringIds.allDoneToday
                val detailText = resources.getString(stringId)
                val iconId = "all_done"
                val fallbackEmoji = "✨"
                bindContent(
                    context,
                    remoteViews,
                    isSmall,
                    palette,
                    iconId,
                    fallbackEmoji,
                    getCountLabel(context, screen.count),
                    detailText
                )
                remoteViews.setOnClickPendingIntent(
                    ViewIds.root,
                    createActivityIntent(context, GoalWidgetUris.buildUri("home"))
                )
            }

            // NoGoals and NeedsApp are objects, so they are matched by value rather than with is.
            FinchState.NoGoals -> {
                val iconId = "all_done"
                val fallbackEmoji = "🌱"
                bindContent(
                    context,
                    remoteViews,
                    isSmall,
                    palette,
                    iconId,
                    fallbackEmoji,
                    resources.getString(StringIds.noGoalsTitle),
                    resources.getString(StringIds.noGoalsDetail)
                )
                remoteViews.setOnClickPendingIntent(
                    ViewIds.root,
                    createActivityIntent(context, GoalWidgetUris.buildUri("home"))
                )
            }

            FinchState.NeedsApp -> {
                val promptText = resources.getString(StringIds.openAppPrompt)
                val iconId = "all_done"
                val fallbackEmoji = "🐦"
                // NeedsApp passes a null detail, so only the prompt appears as the title.
                bindContent(
                    context,
                    remoteViews,
                    isSmall,
                    palette,
                    iconId,
                    fallbackEmoji,
                    promptText,
                    null
                )
                remoteViews.setOnClickPendingIntent(
                    ViewIds.root,
                    createActivityIntent(context, GoalWidgetUris.buildUri("home"))
                )
            }
        }

        return remoteViews
    }

    /**
     * Lays out the icon, title and detail shared by the non-goal screens. It must run after the
     * baseline visibility in buildViews, since it overrides it: the small layout swaps the goal
     * icon frame for the full icon image, the large one hides the prompt, and both hide the button
     * row.
     */
    private fun bindContent(
        context: Context,
        remoteViews: RemoteViews,
        isSmall: Boolean,
        palette: GoalWidgetPalette,
        iconId: String?,
        fallbackEmoji: String,
        title: String,
        detail: String?,
    ) {
        if (isSmall) {
            remoteViews.setViewVisibility(ViewIds.smallGoalIconFrame, View.GONE)
            remoteViews.setViewVisibility(ViewIds.iconImage, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(ViewIds.promptText, View.GONE)
        }

        remoteViews.setImageViewBitmap(
            ViewIds.iconImage,
            createIconBitmap(context, iconId, fallbackEmoji, palette)
        )
        remoteViews.setTextViewText(ViewIds.titleText, title)
        setDetailText(remoteViews, detail)
        remoteViews.setViewVisibility(ViewIds.buttonRow, View.GONE)
    }

    /**
     * Request codes appWidgetId * 2 and appWidgetId * 2 + 1 give each widget two PendingIntent
     * slots, so one widget's FLAG_UPDATE_CURRENT never overwrites another widget's extras. For
     * example, widget 7 uses 14 for put-off and 15 for the primary button, and widget 8 uses 16
     * and 17.
     */
    private fun bindGoalButtons(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetId: Int,
        screen: FinchState.Goal,
    ) {
        val goal = screen.goal
        val dateString = screen.dateString
        remoteViews.setViewVisibility(ViewIds.buttonRow, View.VISIBLE)
        // Only the put-off intent carries part and position, which putOffGoal stores with the
        // later entry.
        remoteViews.setOnClickPendingIntent(
            ViewIds.putOffButton,
            goalBroadcast(
                context,
                ACTION_PUT_OFF_GOAL_WIDGET_GOAL,
                appWidgetId * 2,
                goal,
                dateString
            ) { putGoalExtras(screen, this) }
        )
        // increment and openGoal share one drawable; any unrecognised action gets the default
        // icon.
        remoteViews.setImageViewResource(
            ViewIds.primaryButtonIcon,
            when (goal.action) {
                "increment" -> DrawableIds.actionOpenGoal
                "openGoal" -> DrawableIds.actionOpenGoal
                "openActivity" -> DrawableIds.actionOpenActivity
                else -> DrawableIds.actionDefault
            }
        )
        val resources = context.resources
        // isComplete is checked before isIncrement, so a goal flagged both ways completes rather
        // than increments. A goal flagged neither opens the app at the goal's URI instead of
        // sending a broadcast.
        when {
            goal.isComplete -> {
                remoteViews.setOnClickPendingIntent(
                    ViewIds.primaryButton,
                    goalBroadcast(
                        context,
                        ACTION_COMPLETE_GOAL_WIDGET_GOAL,
                        appWidgetId * 2 + 1,
                        goal,
                        dateString
                    )
                )
                remoteViews.setContentDescription(
                    ViewIds.primaryButton,
                    resources.getString(
                        StringIds.completeDescription,
                        goal.text
                    )
                )
            }

            goal.isIncrement -> {
                remoteViews.setOnClickPendingIntent(
                    ViewIds.primaryButton,
                    goalBroadcast(
                        context,
                        ACTION_INCREMENT_GOAL_WIDGET_GOAL,
                        appWidgetId * 2 + 1,
                        goal,
                        dateString
                    )
                )
                remoteViews.setContentDescription(
                    ViewIds.primaryButton,
                    resources.getString(
                        StringIds.incrementDescription,
                        goal.text
                    )
                )
            }

            else -> {
                remoteViews.setOnClickPendingIntent(
                    ViewIds.primaryButton,
                    createActivityIntent(context, screen.buildUri())
                )
                remoteViews.setContentDescription(
                    ViewIds.primaryButton,
                    resources.getString(
                        StringIds.openDescription,
                        goal.text
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "GoalWidget"
        /**
         * These actions are sent only by the explicit intents built in this class and are matched
         * in onReceive.
         */
        private const val ACTION_PUT_OFF_GOAL_WIDGET_GOAL = "com.tordatro.finch.action.PUT_OFF_GOAL_WIDGET_GOAL"
        private const val ACTION_INCREMENT_GOAL_WIDGET_GOAL = "com.tordatro.finch.action.INCREMENT_GOAL_WIDGET_GOAL"
        private const val ACTION_COMPLETE_GOAL_WIDGET_GOAL = "com.tordatro.finch.action.COMPLETE_GOAL_WIDGET_GOAL"
        private const val ACTION_GOAL_WIDGET_REFRESH = "com.tordatro.finch.action.GOAL_WIDGET_REFRESH"
        /**
         * A fixed request code makes every refresh PendingIntent equal, so a new alarm replaces
         * the previous one and cancel finds it.
         */
        private const val GOAL_WIDGET_REFRESH_REQUEST_CODE = 7201

        @Suppress("SameParameterValue")
        private fun createRefreshIntent(context: Context): PendingIntent {
            val intent = Intent(
                context,
                FinchGoalWidgetProvider::class.java
            ).apply {
                action = ACTION_GOAL_WIDGET_REFRESH
            }
            return PendingIntent.getBroadcast(
                context,
                GOAL_WIDGET_REFRESH_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /** Schedules a wake-up for the next time the widget's screen changes, else cancels it. */
        private fun scheduleAlarm(
            context: Context,
            data: GoalWidgetData?,
            actions: GoalWidgetActions,
        ) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = createRefreshIntent(context)
            // Only the earliest upcoming boundary is scheduled; the next one is armed when this
            // alarm's refresh runs onUpdate again.
            val nextBoundary = FinchState.upcomingTimes(
                data,
                actions,
                GoalWidgetData.clockWithOffset(data)
            ).minOrNull()

            if (nextBoundary == null) {
                // With no boundary ahead, any alarm left over from an earlier schedule is removed.
                alarmManager.cancel(intent)
                return
            }

            try {
                // RTC does not wake the device, and a plain set may be delayed by the system, so
                // the refresh can land somewhat after the boundary. subtractOffset turns the
                // offset-clock time back into wall-clock milliseconds.
                alarmManager.set(
                    AlarmManager.RTC,
                    GoalWidgetData.subtractOffset(data, nextBoundary),
                    intent
                )
            } catch (e: IllegalStateException) {
                Log.w(
                    TAG,
                    "Alarm dropped: the app is at Android's concurrent-alarm limit",
                    e
                )
            }
        }

        /** Picks a stable, non-negative index from the text's code points. */
        private fun hashToBucket(value: String, size: Int): Int =
            value.codePoints().sum().mod(size)
    }

    /**
     * Loads data and actions once, so every widget in the batch renders from the same snapshot,
     * then reschedules the alarm once. refreshWidgets also calls this method directly.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    ) {
        val data = GoalWidgetData.load(widgetData)
        val actions = GoalWidgetActions.load(widgetData)

        appWidgetIds.forEach { appWidgetId ->
            updateWidget(
                context,
                appWidgetManager,
                appWidgetId,
                data,
                actions
            )
        }

        scheduleAlarm(
            context,
            data,
            actions
        )
    }

    /**
     * After a resize, only the resized widget is re-rendered with fresh preferences; the alarm is
     * left as it is.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )

        val prefs = HomeWidgetPlugin.getData(context)
        updateWidget(
            context,
            appWidgetManager,
            appWidgetId,
            GoalWidgetData.load(prefs),
            GoalWidgetActions.load(prefs)
        )
    }

    /**
     * Runs when the last widget is removed; it cancels the refresh alarm so it stops firing for a
     * provider with no widgets.
     */
    override fun onDisabled(context: Context) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
            createRefreshIntent(
                context
            )
        )
        super.onDisabled(context)
    }

    /**
     * Custom actions and clock changes are handled here and return before super, so they never
     * reach the base class's widget dispatch. All other actions, such as the standard update and
     * options broadcasts, go to super.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_PUT_OFF_GOAL_WIDGET_GOAL -> {
                putOffGoal(context, intent)
                return
            }

            ACTION_INCREMENT_GOAL_WIDGET_GOAL -> {
                incrementGoal(context, intent)
                return
            }

            ACTION_COMPLETE_GOAL_WIDGET_GOAL -> {
                completeGoal(context, intent)
                return
            }

            // Time, date and zone changes move the current time relative to the screen boundaries,
            // so they trigger a full re-render and reschedule.
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            ACTION_GOAL_WIDGET_REFRESH,
            Intent.ACTION_DATE_CHANGED -> {
                refreshWidgets(context)
                return
            }
        }
        super.onReceive(context, intent)
    }

    private fun completeGoal(context: Context, intent: Intent) {
        // Without a bulletUuid or dateString, the tap is silently ignored.
        val bulletUuid = intent.getStringExtra("bulletUuid") ?: return
        val dateString = intent.getStringExtra("dateString") ?: return
        val prefs = HomeWidgetPlugin.getData(context)
        val data = GoalWidgetData.load(prefs)
        val now = GoalWidgetData.clockWithOffset(data)
        val actions = GoalWidgetActions.load(prefs)
        actions.addCompletion(dateString, bulletUuid, intent.getStringExtra("parentBulletUuid"), now)
        // The cheer expires 2000 ms after now; refreshAfterCheer re-renders just after that.
        actions.cheer = GoalWidgetCheer(dateString, bulletUuid, 2000L + now)
        // Actions are saved before any refresh because refreshWidgets reloads them from the
        // preferences.
        actions.save(prefs)

        // A missing day or goal only skips cancelling notifications and the day check; the
        // completion itself is already saved.
        val day = data?.days?.firstOrNull { it.dateString == dateString }
        day?.goals?.firstOrNull { it.bulletUuid == bulletUuid }?.reminderNotifIds?.forEach {
            NotificationCanceller.cancelScheduled(context, it)
        }
        refreshWidgets(context)
        if (day != null && day.goals.all { actions.isCompleted(it, day.dateString) }) {
            onDayComplete(context, prefs, day)
        }
        // This second, delayed refresh replaces the cheer screen once it has expired.
        refreshAfterCheer(context)
    }

    /**
     * Unlike completeGoal, this requires the day and goal to exist in the data and an unfinished
     * counter; otherwise nothing is recorded.
     */
    private fun incrementGoal(context: Context, intent: Intent) {
        val bulletUuid = intent.getStringExtra("bulletUuid") ?: return
        val dateString = intent.getStringExtra("dateString") ?: return
        val prefs = HomeWidgetPlugin.getData(context)
        val data = GoalWidgetData.load(prefs)
        val day = data?.days?.firstOrNull { it.dateString == dateString } ?: return
        val goal = day.goals.firstOrNull { it.bulletUuid == bulletUuid } ?: return
        val now = GoalWidgetData.clockWithOffset(data)
        val actions = GoalWidgetActions.load(prefs)
        val counter = actions.progressFor(goal, dateString)
        if (counter == null || counter.isComplete) {
            return
        }
        actions.addIncrement(dateString, bulletUuid, intent.getStringExtra("parentBulletUuid"), now)
        // counter holds the count from before this tap, hence the + 1. For example, a count of 2
        // with a goal of 3 reaches the goal and shows a cheer, while a count of 0 with a goal of 3
        // only refreshes.
        val reachesGoal = counter.count + 1 >= counter.target
        if (reachesGoal) {
            actions.cheer = GoalWidgetCheer(dateString, bulletUuid, 2000L + now)
        }
        actions.save(prefs)
        // Intermediate taps skip cancelling notifications, the day check and the cheer refresh.
        if (!reachesGoal) {
            refreshWidgets(context)
            return
        }
        goal.reminderNotifIds.forEach {
            NotificationCanceller.cancelScheduled(context, it)
        }
        refreshWidgets(context)
        if (day.goals.all { actions.isCompleted(it, day.dateString) }) {
            onDayComplete(context, prefs, day)
        }
        refreshAfterCheer(context)
    }

    private fun putOffGoal(context: Context, intent: Intent) {
        val bulletUuid = intent.getStringExtra("bulletUuid") ?: return
        val dateString = intent.getStringExtra("dateString") ?: return
        val prefs = HomeWidgetPlugin.getData(context)
        val data = GoalWidgetData.load(prefs)
        val day = data?.days?.firstOrNull { it.dateString == dateString } ?: return
        val now = GoalWidgetData.clockWithOffset(data)
        val actions = GoalWidgetActions.load(prefs)
        // Earlier later entries for this bullet are removed for every date, so each bullet keeps
        // at most one.
        actions.laters.removeAll { it.bulletUuid == bulletUuid }
        val laters = actions.laters
        val until = day.getNextBoundary(now)
        val part = intent.getStringExtra("part")
        // -1 is the value putGoalExtras writes when the goal has no position; it is stored as
        // null.
        val position = intent.getIntExtra("position", -1)
        laters.add(
            GoalWidgetLater(
                dateString,
                bulletUuid,
                until,
                now,
                part,
                if (position >= 0) position else null
            )
        )
        actions.save(prefs)
        refreshWidgets(context)
    }

    /** Clears the day's reminder and refreshes the streak widget when the streak records the day. */
    private fun onDayComplete(
        context: Context,
        prefs: SharedPreferences,
        day: GoalWidgetDay,
    ) {
        day.streakReminderNotifId?.let {
            NotificationCanceller.cancelScheduled(context, it)
        }
        // The streak widget is refreshed only when markDateEngaged reports true.
        if (StreakTimeline.markDateEngaged(prefs, day.dateString)) {
            StreakWidgetScheduler.refreshWidgets(context)
        }
    }

    /** Refreshes again once the cheer has expired, keeping the broadcast alive until then. */
    private fun refreshAfterCheer(context: Context) {
        // goAsync keeps the broadcast alive past onReceive. The finally block releases it even if
        // the refresh throws, and 2050 ms lands 50 ms after the 2000 ms cheer expiry.
        val pendingResult = goAsync()
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                refreshWidgets(context)
            } finally {
                pendingResult.finish()
            }
        }, 2050L)
    }

    /**
     * Re-renders every widget of this provider through onUpdate, which also reschedules the alarm;
     * with no widgets placed, nothing runs.
     */
    private fun refreshWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, FinchGoalWidgetProvider::class.java)
        )
        if (appWidgetIds.isEmpty()) {
            return
        }
        onUpdate(context, appWidgetManager, appWidgetIds, HomeWidgetPlugin.getData(context))
    }

    private fun getCountLabel(
        context: Context,
        count: Int,
    ): String {
        // Only a count of exactly 1 uses the singular string; 0 and larger counts use the plural
        // form with the number.
        return if (count == 1) {
            context.getString(StringIds.doneCountOne)
        } else {
            context.getString(StringIds.doneCountMany, count)
        }
    }

    /**
     * setColorFilter is invoked by name on each target view, so those views must offer a
     * setColorFilter(int) method, as ImageView does.
     */
    private fun applyPalette(
        remoteViews: RemoteViews,
        palette: GoalWidgetPalette,
    ) {
        remoteViews.setInt(
            ViewIds.baseSurface,
            "setColorFilter",
            palette.surfaceBase
        )
        remoteViews.setInt(
            ViewIds.highestSurface,
            "setColorFilter",
            palette.surfaceHighest
        )
        remoteViews.setInt(
            ViewIds.primaryButtonShadow,
            "setColorFilter",
            palette.borderPrimaryShadow
        )
        remoteViews.setInt(
            ViewIds.primaryButtonSurface,
            "setColorFilter",
            palette.surfacePrimary
        )
        remoteViews.setInt(
            ViewIds.primaryButtonIcon,
            "setColorFilter",
            palette.textTertiary
        )
        remoteViews.setInt(
            ViewIds.lowestSurface,
            "setColorFilter",
            palette.surfaceLowest
        )
        remoteViews.setTextColor(ViewIds.titleText, palette.textPrimary)
        remoteViews.setTextColor(ViewIds.labelText, palette.textPrimary)
        remoteViews.setTextColor(ViewIds.counterText, palette.textPrimary)
        remoteViews.setTextColor(ViewIds.detailText, palette.textOnPrimary)
        remoteViews.setTextColor(ViewIds.promptText, palette.textOnPrimary)
    }

    private fun setDetailText(
        remoteViews: RemoteViews,
        detail: String?,
    ) {
        // Hiding the detail leaves metaRow untouched, because the counter badge may have made it
        // visible already.
        if (detail.isNullOrEmpty()) {
            remoteViews.setViewVisibility(ViewIds.detailText, View.GONE)
        } else {
            // Showing a detail forces metaRow visible as well, since the detail text sits inside
            // it.
            remoteViews.setViewVisibility(ViewIds.metaRow, View.VISIBLE)
            remoteViews.setViewVisibility(ViewIds.detailText, View.VISIBLE)
            remoteViews.setTextViewText(ViewIds.detailText, detail)
        }
    }

    private fun createIconBitmap(
        context: Context,
        iconId: String?,
        fallbackEmoji: String,
        palette: GoalWidgetPalette,
    ): Bitmap {
        // A loaded bitmap is returned at once; the drawn tile is used only when iconId is null or
        // nothing loads for it.
        iconId?.let { glyphId ->
            WidgetBitmapLoader.loadGoalWidget(context, glyphId)?.let { return it }
        }

        // At density 2 the bitmap is 272 px square, the tile 168.64 px wide with a 51.68 px margin
        // and a 67.456 px corner radius, and the emoji is drawn at 81.6 px.
        val size = (context.resources.displayMetrics.density * 136f).toInt()
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        val tileSize = size * 0.62f
        val left = (size - tileSize) / 2
        canvas.save()
        // Only the tile is rotated; restore runs before the emoji is drawn, so the emoji stays
        // upright.
        canvas.rotate(-9f, size / 2f, size / 2f)
        val rect = RectF(left, left, left + tileSize, left + tileSize)
        val radius = tileSize * 0.40f
        val tilePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = palette.surfaceLowest
        }
        canvas.drawRoundRect(
            rect,
            radius,
            radius,
            tilePaint
        )
        canvas.restore()
        drawEmoji(
            canvas,
            fallbackEmoji,
            size * 0.30f,
            size / 2f,
            size / 2f
        )
        return bitmap
    }

    private fun createEmojiBitmap(
        context: Context,
        emoji: String,
        textSizeDp: Float,
    ): Bitmap {
        val density = context.resources.displayMetrics.density
        // The bitmap is 32 dp square and the text is 0.8 of the requested size; for 28 dp at
        // density 3 that is 96 px and 67.2 px.
        val size = (32 * density).toInt()
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        drawEmoji(
            canvas,
            emoji,
            textSizeDp * density * 0.8f,
            size / 2f,
            size / 2f
        )
        return bitmap
    }

    private fun drawEmoji(
        canvas: Canvas,
        emoji: String,
        textSize: Float,
        centerX: Float,
        centerY: Float,
    ) {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            textAlign = Paint.Align.CENTER
        }
        // The ascent is negative and the descent positive, so subtracting half their sum centres
        // the glyph vertically. For example, an ascent of -40 and a descent of 10 put the baseline
        // 15 px below the centre.
        val textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(emoji, centerX, textY, textPaint)
    }

    /**
     * Builds an explicit broadcast back to this provider. Extras do not count toward PendingIntent
     * identity, so the request code and action keep the slots apart, and FLAG_UPDATE_CURRENT
     * refreshes the extras on each render.
     */
    private fun goalBroadcast(
        context: Context,
        action: String,
        requestCode: Int,
        goal: GoalWidgetGoal,
        dateString: String?,
        extras: Intent.() -> Unit = {},
    ): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(
                context,
                FinchGoalWidgetProvider::class.java
            ).apply {
                this.action = action
                putExtra("bulletUuid", goal.bulletUuid)
                putExtra("parentBulletUuid", goal.parentBulletUuid)
                putExtra("dateString", dateString)
                extras()
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * A null position is written as -1 because an Int extra cannot hold null; putOffGoal reads -1
     * back as null.
     */
    private fun putGoalExtras(
        goal: FinchState.Goal,
        intent: Intent,
    ) {
        intent.putExtra("part", goal.part)
        intent.putExtra(
            "position",
            goal.position ?: -1
        )
    }

    /**
     * Tapping opens FinchActivity through the home_widget launch intent, carrying the given URI.
     */
    private fun createActivityIntent(context: Context, uri: Uri): PendingIntent =
        HomeWidgetLaunchIntent.getActivity(context, FinchActivity::class.java, uri)
}
