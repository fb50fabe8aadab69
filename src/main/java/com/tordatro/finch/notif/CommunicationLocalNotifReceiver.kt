/*
 * Turns an alarm broadcast built by CommunicationLocalNotifScheduler into a posted notification.
 * onReceive reads the extras that buildAlarmIntent wrote and drops the intent if a required one is
 * missing. Otherwise it calls showNotification, then deletes the stored record and cached avatar
 * so a later rescheduleAll will not fire it again. showNotification makes sure the channel exists
 * and decodes the avatar file. It then passes the id-derived request code and tag to the click
 * PendingIntent, the shortcut and the posted notification, which are the same values
 * cancelScheduled derives from the id.
 */
package com.tordatro.finch.notif

import app.notifications.NotificationClickRouter
import app.widget.DrawableIds

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.graphics.drawable.IconCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * Alarm receiver that posts a communication-style notification
 * when a scheduled local notification fires.
 */
class CommunicationLocalNotifReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // A missing id extra reads as -1, which the check below rejects; only body may be absent,
        // and it becomes empty.
        val id = intent.getLongExtra("id", -1L)
        val title = intent.getStringExtra("title")
        val body = intent.getStringExtra("body") ?: ""
        val avatarPngPath = intent.getStringExtra("avatarPngPath")
        val payload = intent.getStringExtra("payload")

        // Returns before deleteRecord, so a rejected broadcast leaves its stored record and cached
        // PNG in place.
        if (id < 0 || title.isNullOrEmpty() || avatarPngPath.isNullOrEmpty() || payload == null) {
            return
        }

        val channel =
            LocalNotifChannel.from(
                intent.getStringExtra("channelId"),
                intent.getStringExtra("channelName"),
            )

        showNotification(context, id, title, body, avatarPngPath, payload, channel)

        // Runs only after showNotification has decoded the avatar, because deleteRecord also
        // deletes the cached PNG that showNotification reads; it runs even when nothing was
        // posted.
        CommunicationLocalNotifScheduler.deleteRecord(context, id)
    }

    fun showNotification(
        context: Context,
        id: Long,
        title: String,
        body: String,
        avatarPngPath: String,
        payload: String,
        channel: LocalNotifChannel,
    ) {
        // Creates the channel only when it is absent, so it has to run before posting on Android O
        // and later.
        CommunicationLocalNotifScheduler.ensureChannel(context, channel)

        // decodeFile gives null for a missing or unreadable file, and then neither the shortcut
        // nor the notification is pushed.
        val avatarBitmap = BitmapFactory.decodeFile(avatarPngPath)
        if (avatarBitmap == null) {
            // Can't load the avatar image — skip posting
            return
        }

        // Both values derive from id, the same way cancelScheduled derives them, e.g. id 42 gives
        // request code 42 and tag "comm-local-notif:42".
        val requestCode = CommunicationLocalNotifScheduler.toRequestCode(id)
        val tag = CommunicationLocalNotifScheduler.notificationTag(id)

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a re-fired id opens with the newest payload.
        val contentIntent =
            android.app.PendingIntent.getActivity(
                context,
                requestCode,
                NotificationClickRouter.buildLocalClickIntent(context, payload, requestCode),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
            )

        val largeIcon = IconCompat.createWithBitmap(avatarBitmap)

        val senderPerson =
            Person.Builder()
                .setName(title)
                .setKey(tag)
                .setIcon(largeIcon)
                .setImportant(true)
                .build()

        val userPerson =
            Person.Builder()
                .setName("You")
                .build()

        val communicationStyle =
            NotificationCompat.MessagingStyle(userPerson)
                .setGroupConversation(false)

        communicationStyle.addMessage(
            NotificationCompat.MessagingStyle.Message(
                body,
                System.currentTimeMillis(),
                senderPerson,
            ),
        )

        val shortcut =
            ShortcutInfoCompat.Builder(context, tag)
                .setShortLabel(title)
                .setLongLived(true)
                .setPerson(senderPerson)
                .setIcon(largeIcon)
                .setIntent(NotificationClickRouter.buildLocalClickIntent(context, payload, requestCode))
                .build()
        // Any exception from this call is swallowed, so the notification below is still built and
        // posted.
        try {
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
        } catch (_: Exception) {
        }

        // The channel id here is the one ensureChannel just made sure of, and priorityFor gives 0
        // for motivation payloads and 1 otherwise.
        val builder =
            NotificationCompat
                .Builder(context, channel.id)
                .setSmallIcon(DrawableIds.smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory("msg")
                .setPriority(CommunicationLocalNotifScheduler.priorityFor(payload))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setColor(0xFF4C6AE0.toInt())
                .setStyle(communicationStyle)
                .setShortcutId(tag)
                .setLargeIcon(avatarBitmap)

        // A SecurityException is caught so that the broadcast still finishes and onReceive goes on
        // to delete the record.
        try {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.notify(requestCode, builder.build())
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted — silently ignore
        }
    }

    companion object
}
