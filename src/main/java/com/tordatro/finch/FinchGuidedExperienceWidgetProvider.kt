/*
 * The guided-experience widget: the experience title and the day's current goal, with a button
 * that completes that goal (GuidedExperienceWidgetData.completeGoal), cancels its reminders and
 * redraws. A tap elsewhere opens the app.
 */
package com.tordatro.finch

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews
import app.widget.LayoutIds
import app.widget.NotificationCanceller
import app.widget.StringIds
import app.widget.ViewIds
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

/**
 * Every widget instance shows the same goal. The data, the day and the goal are loaded once per
 * update, outside the per-widget loop.
 */
class FinchGuidedExperienceWidgetProvider : HomeWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        val data = GuidedExperienceWidgetData.load(widgetData)
        // The day is found by the key formatDayKey builds from effectiveStartDayHour. With no
        // stored data or no matching day, day and goal stay null: the title and goal text are
        // empty and the button is hidden.
        val day = data?.findDay(GuidedExperienceWidgetData.formatDayKey(data.effectiveStartDayHour))
        val goal = day?.getCurrentGoal()
        appWidgetIds.forEach { appWidgetId ->
            val views = RemoteViews(context.packageName, LayoutIds.guidedExperienceWidget)
            views.setOnClickPendingIntent(ViewIds.guidedRoot, HomeWidgetLaunchIntent.getActivity(context, FinchActivity::class.java))
            views.setTextViewText(ViewIds.guidedTitle, data?.experienceTitle.orEmpty())
            views.setTextViewText(
                ViewIds.guidedGoal,
                when {
                    // When the day reports all goals completed, the all-done string replaces the
                    // goal text, whatever getCurrentGoal returned.
                    day?.allGoalsCompleted == true -> context.getString(StringIds.guidedAllDone)
                    else -> goal?.goalText.orEmpty()
                },
            )
            // The button shows only for an existing goal that is not yet completed and allows
            // completion from the widget. GONE also removes its space from the layout.
            val canComplete = goal != null && !goal.isCompleted && goal.canCompleteFromWidget
            views.setViewVisibility(ViewIds.guidedCompleteButton, if (canComplete) View.VISIBLE else View.GONE)
            // The explicit intent targets this provider, so the tap arrives in onReceive below
            // carrying ACTION_COMPLETE.
            val complete = Intent(context, FinchGuidedExperienceWidgetProvider::class.java).setAction(ACTION_COMPLETE)
            views.setOnClickPendingIntent(
                ViewIds.guidedCompleteButton,
                PendingIntent.getBroadcast(context, appWidgetId, complete, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, including the standard widget broadcasts, is left to the base
        // provider's handling.
        if (intent.action != ACTION_COMPLETE) return super.onReceive(context, intent)
        val prefs = HomeWidgetPlugin.getData(context)
        // If no data is stored, or completeGoal finds nothing to complete and returns null, the
        // tap ends with nothing saved, cancelled or redrawn.
        val data = GuidedExperienceWidgetData.load(prefs) ?: return
        val completion = data.completeGoal() ?: return
        // Saving comes before the redraw, so onUpdate reads the prefs that already hold the
        // completed goal.
        data.save(prefs)
        // Each reminder notification id that the completion reports is cancelled by
        // NotificationCanceller.
        completion.reminderNotifIds.forEach { NotificationCanceller.cancelScheduled(context, it) }
        val manager = AppWidgetManager.getInstance(context)
        // All instances of this provider are redrawn, not just the tapped one, because they all
        // show the same goal.
        onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, FinchGuidedExperienceWidgetProvider::class.java)), prefs)
    }

    companion object {
        const val ACTION_COMPLETE = "com.tordatro.finch.action.COMPLETE_GUIDED_EXPERIENCE_GOAL"
    }
}
