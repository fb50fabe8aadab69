/*
 * PendingIntents that the widgets attach to their views.
 */
package app.intents

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object PendingIntents {
  /** Opens [activity] with [data]; the data makes each distinct URI its own PendingIntent. */
  fun activity(context: Context, activity: Class<out Activity>, data: Uri): PendingIntent {
    val intent = Intent(context, activity).setData(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
  }
}
