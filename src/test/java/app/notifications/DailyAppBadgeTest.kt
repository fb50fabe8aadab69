/*
 * Follows the daily app badge from configuration to the posted notification. The first test
 * configures over Pigeon on a bare DartExecutor and checks that an alarm is armed. It then calls
 * the receiver's wake-up directly and sees the badge posted, then cleared when the app is marked
 * opened. The second test calls DailyAppBadgeScheduler directly to show that no badge is posted
 * while the app is open or while the badge is disabled.
 */
package app.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.pigeon.DailyAppBadgeApi
import com.tordatro.finch.notif.DailyAppBadgeReceiver
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The badge window configured from Dart arms an alarm whose wake-up posts the badge until the app opens. */
@RunWith(RobolectricTestRunner::class)
class DailyAppBadgeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun configuredBadgeShowsOnWakeUpAndClearsWhenTheAppOpens() {
        val messenger = DartExecutor()
        DailyAppBadgeApi.setUp(messenger, DailyAppBadgeBridge(context))
        var reply: Any? = null
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.DailyAppBadgeApi.configure", DailyAppBadgeApi.codec)
            .send(listOf(true, 0L, 24L * 60 * 60 * 1000 - 1, "Finch misses you")) { reply = it }
        // A Pigeon method with no return value answers with a list holding one null.
        assertEquals(listOf(null), reply)
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(shadowOf(alarms).nextScheduledAlarm)

        // The receiver is invoked by hand with the wake-up action, instead of by firing the armed
        // alarm.
        DailyAppBadgeReceiver().onReceive(context, Intent(DailyAppBadgeScheduler.ACTION_WAKE_UP))
        assertEquals("Finch misses you", shadowOf(shadowOf(notifications).allNotifications.single()).contentTitle)

        DailyAppBadgeScheduler.markAppOpened(context)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun noBadgeWhileTheAppIsOpenOrWhenDisabled() {
        DailyAppBadgeScheduler.configure(context, true, 0L, 24L * 60 * 60 * 1000 - 1, "Hi")
        // Nothing is shown because the app is marked opened, even though the window covers the
        // whole day.
        DailyAppBadgeScheduler.markAppOpened(context)
        DailyAppBadgeScheduler.showBadgeNotification(context)
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        DailyAppBadgeScheduler.configure(context, false, 0L, 24L * 60 * 60 * 1000 - 1, "Hi")
        // Disabled configuration posts nothing, even with the app marked closed.
        DailyAppBadgeScheduler.markAppClosed(context)
        DailyAppBadgeScheduler.showBadgeNotification(context)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }
}
