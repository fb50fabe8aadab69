/*
 * Checks the chat-style local notification path end to end. NotificationBridge is registered as
 * CommunicationLocalNotifApi on a DartExecutor, and schedule messages are sent through its
 * dartSide. The alarm this leaves in the shadow AlarmManager is fired by handing its saved intent
 * to CommunicationLocalNotifReceiver. Cancelling and rebooting are checked with
 * CommunicationLocalNotifBootReceiver, which is expected to re-arm a scheduled notification but
 * not a cancelled one.
 */
package com.tordatro.finch.notif

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import app.pigeon.CommunicationLocalNotifApi
import app.widget.NotificationBridge
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.io.File

/** A chat-style local notification scheduled from Dart fires from its alarm and survives a reboot. */
@RunWith(RobolectricTestRunner::class)
class CommunicationLocalNotifTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Registered when the test instance is built, so every test starts with the bridge in place.
     */
    private val messenger = DartExecutor().also { CommunicationLocalNotifApi.setUp(it, NotificationBridge(context)) }
    /**
     * These getters fetch fresh shadows each time they are read.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Writes an 8×8 PNG avatar to the cache and sends a schedule call with the given id and time
     * and fixed remaining fields. It then idles and returns the Pigeon reply.
     */
    private fun schedule(id: Long, atMs: Long): Any? {
        val avatar = File(context.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        var reply: Any? = null
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.schedule", CommunicationLocalNotifApi.codec)
            .send(listOf(id, "Birb", "Come say hi", avatar.path, atMs, "chat:1", null, "", "")) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Fails unless exactly one alarm is pending, then delivers its PendingIntent's intent straight
     * to the receiver instead of waiting for AlarmManager.
     */
    private fun fireNext() {
        val alarm = alarms.scheduledAlarms.single()
        CommunicationLocalNotifReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
    }

    @Test
    fun scheduledNotificationIsPostedWhenItsAlarmFires() {
        // Exact alarms are allowed before scheduling a minute ahead, and the notification is
        // expected on the default channel.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(listOf(true), schedule(5, System.currentTimeMillis() + 60_000))
        fireNext()
        val posted = notifications.allNotifications.single()
        assertEquals("Birb", shadowOf(posted).contentTitle)
        assertEquals(LocalNotifChannel.defaultChannel().id, posted.channelId)
    }

    @Test
    fun pastTimesAreRefusedAndCancelledOnesStayQuiet() {
        // A time 1 ms in the past answers [false] and sets no alarm.
        assertEquals(listOf(false), schedule(6, System.currentTimeMillis() - 1))
        assertEquals(0, alarms.scheduledAlarms.size)
        schedule(7, System.currentTimeMillis() + 60_000)
        // Cancelling id 7 removes its alarm, and a later boot does not bring it back.
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.cancel", CommunicationLocalNotifApi.codec).send(listOf(7L)) {}
        assertEquals(0, alarms.scheduledAlarms.size)
        CommunicationLocalNotifBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun bootRearmsWhatWasScheduled() {
        schedule(8, System.currentTimeMillis() + 60_000)
        // Clearing the alarms straight from AlarmManager mimics a reboot that drops them. The boot
        // receiver must then set the alarm again so it can fire.
        alarms.scheduledAlarms.toList().forEach { (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it.operation) }
        CommunicationLocalNotifBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        fireNext()
        assertEquals(1, notifications.allNotifications.size)
    }
}
