/*
 * Stand-in for the home_widget plugin's HomeWidgetLaunchIntent: a PendingIntent that opens the
 * given activity with the widget's URI as its data.
 */
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object HomeWidgetLaunchIntent {
  const val HOME_WIDGET_LAUNCH_ACTION = "es.antonborri.home_widget.action.LAUNCH"

  fun <T : Activity> getActivity(context: Context, activityClass: Class<T>, uri: Uri? = null): PendingIntent {
    val intent = Intent(context, activityClass).setData(uri).setAction(HOME_WIDGET_LAUNCH_ACTION)
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
  }
}
