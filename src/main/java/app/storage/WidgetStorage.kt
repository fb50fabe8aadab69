/*
 * The preferences that the home-screen widgets read their data from: the same file that
 * home_widget's plugin gives the widget providers.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import es.antonborri.home_widget.HomeWidgetPlugin

object WidgetStorage {
  fun getInstance(context: Context): SharedPreferences = HomeWidgetPlugin.getData(context)
}
