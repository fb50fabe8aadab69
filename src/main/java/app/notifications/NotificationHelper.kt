/*
 * The second native handler of a push, after FriendNotifier: a data push that carries its own
 * "title" (and "body", the keys FriendNotifier also falls back to) is posted here on the "Other"
 * channel, tapping through to the app with the push's data; a push without a title goes on to
 * Flutter.
 */
package app.notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.widget.DrawableIds
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

object NotificationHelper {
    fun handleRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        val title = data["title"]
        if (title.isNullOrEmpty()) return false
        FriendNotifier.createOtherChannel(context)
        val rawJson = JSONObject(data as Map<*, *>).toString()
        val id = rawJson.hashCode()
        val tap = NotificationClickRouter.buildNativeClickIntent(context, rawJson)
        val notification = NotificationCompat.Builder(context, "Other")
            .setSmallIcon(DrawableIds.notificationIcon)
            .setContentTitle(title)
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: SecurityException) {
        }
        return true
    }
}
