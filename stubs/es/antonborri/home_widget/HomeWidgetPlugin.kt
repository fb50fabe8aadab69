/*
 * Stand-in for the home_widget Flutter plugin's HomeWidgetPlugin: the widget data that Dart saves
 * lives in one SharedPreferences file, which getData opens.
 */
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
  companion object {
    const val PREFERENCES = "HomeWidgetPreferences"

    fun getData(context: Context): SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
  }
}
