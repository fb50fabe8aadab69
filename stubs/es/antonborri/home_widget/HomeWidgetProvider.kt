/*
 * Stand-in for the home_widget plugin's HomeWidgetProvider: an AppWidgetProvider whose update
 * hands the provider the widget data that Dart saved.
 */
package es.antonborri.home_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {
  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    onUpdate(context, appWidgetManager, appWidgetIds, HomeWidgetPlugin.getData(context))
  }

  abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences)
}
