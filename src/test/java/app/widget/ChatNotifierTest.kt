/*
 * Registers ChatNotifier as the NotificationScheduler handler on a DartExecutor, then plays the
 * Dart side by sending one scheduleNotification message through its dartSide messenger. The test
 * checks the reply and the notification manager before and after moving the main looper's clock
 * forward.
 */
package app.widget

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.pigeon.NotificationScheduler
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The chat preview scheduled from the Dart side is posted once its delay has passed. */
@RunWith(RobolectricTestRunner::class)
class ChatNotifierTest {
    @Test
    fun scheduledPreviewIsPostedAfterItsDelay() {
        val context = RuntimeEnvironment.getApplication()
        val messenger = DartExecutor()
        NotificationScheduler.setUp(messenger, ChatNotifier(context))
        var reply: Any? = null
        // The five arguments end with 0L, and the avatar path names no file, yet a notification is
        // still expected.
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.NotificationScheduler.scheduleNotification", NotificationScheduler.codec)
            .send(listOf("slot1", "Mochi", "Hi there", "/no/such/avatar.png", 0L)) { reply = it }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The handler answers at once with [false], and nothing is posted yet.
        assertEquals(listOf(false), reply)
        assertEquals(0, shadowOf(manager).allNotifications.size)

        // Advancing the paused main looper by one second runs the delayed work, after which
        // exactly one notification is expected on the channel "Other".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Mochi", shadowOf(posted).contentTitle)
        assertEquals("Hi there", shadowOf(posted).contentText)
        assertEquals("Other", posted.channelId)
    }
}
