/*
 * Forwards the communication-notification calls from the Flutter side to
 * CommunicationLocalNotifScheduler, using the Context given at construction. schedule wraps the
 * channel id and name into a CommunicationChannel before handing the alarm details over, and
 * reports the scheduler's result through the callback. The cancel methods forward without
 * reporting anything.
 */
package app.widget

import android.content.Context
import app.pigeon.CommunicationLocalNotifApi
import com.tordatro.finch.notif.CommunicationChannel
import com.tordatro.finch.notif.CommunicationLocalNotifScheduler

/**
 * [CommunicationLocalNotifApi] implementation for scheduling and canceling
 * communication local notifications.
 */
class NotificationBridge(private val context: Context) : CommunicationLocalNotifApi {
  override fun schedule(
    id: Long,
    title: String,
    body: String,
    avatarPngPath: String,
    atMs: Long,
    payload: String,
    tag: String?,
    androidChannelId: String,
    androidChannelName: String,
    callback: (Result<Boolean>) -> Unit,
  ) {
    val channel = CommunicationChannel(androidChannelId, androidChannelName)
    val scheduled = CommunicationLocalNotifScheduler.scheduleAlarm(
      context,
      id,
      title,
      body,
      avatarPngPath,
      atMs,
      payload,
      channel,
    )
    // A false from the scheduler still arrives as Result.success(false); an exception thrown by
    // scheduleAlarm propagates instead of reaching the callback.
    callback(Result.success(scheduled))
  }

  override fun cancel(id: Long) {
    CommunicationLocalNotifScheduler.cancelScheduled(context, id)
  }

  override fun cancelAll() {
    CommunicationLocalNotifScheduler.cancelAll(context)
  }

  override fun removeMalformedPendingNotifications(callback: (Result<Boolean>) -> Unit) {
    // Nothing to clean up here; always reports success.
    callback(Result.success(true))
  }
}
