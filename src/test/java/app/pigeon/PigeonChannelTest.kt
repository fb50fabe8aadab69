/*
 * Sends Pigeon messages through the messenger of a Robolectric-built FinchActivity, on channels
 * named dev.flutter.pigeon.finch followed by the API and method. call polls for up to 5 s, idling
 * the main looper every 10 ms. It uses the NO_REPLY sentinel so that a null reply can be told
 * apart from no reply yet. Successful results come back wrapped in a one-element list, which the
 * assertions expect.
 */
package app.pigeon

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.experiments.AssignmentFileStorage
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.tordatro.finch.FinchActivity
import org.robolectric.Shadows.shadowOf

/** Calls Pigeon APIs the way the Dart side does: encoded with the API's codec, through the running activity's messenger. */
@RunWith(RobolectricTestRunner::class)
class PigeonChannelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val messenger = Robolectric.buildActivity(FinchActivity::class.java).setup().get().flutterEngine!!.dartExecutor.dartSide

    private fun call(channel: String, codec: MessageCodec<Any?>, args: Any?): Any? {
        // NO_REPLY rather than null marks the wait, because a channel with no handler answers with
        // null.
        var reply: Any? = NO_REPLY
        BasicMessageChannel(messenger, "dev.flutter.pigeon.finch.$channel", codec).send(args) { reply = it }
        val deadline = System.currentTimeMillis() + 5000
        while (reply === NO_REPLY && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return reply
    }

    @Test
    fun thermalStateComesBackThroughItsCodec() {
        assertEquals(listOf(ThermalState.NONE), call("ThermalApi.getThermalState", ThermalApi.codec, null))
    }

    @Test
    fun replacedAssignmentsAreStored() {
        val reply = call(
            "ExperimentAssignmentsApi.replaceAssignments",
            ExperimentAssignmentsApi.codec,
            listOf(listOf(ExperimentAssignment("onboarding", "b"))),
        )
        assertEquals(listOf(true), reply)
        // The assignment is read back through AssignmentFileStorage on the same context, showing
        // the call stored it.
        assertEquals("b", AssignmentFileStorage(context).getAssignment("onboarding")?.variant)
    }

    @Test
    fun pendingEventsAreQueuedUntilAcknowledged() {
        val codec = PendingAnalyticsEventsApi.codec
        val event = PendingAnalyticsEvent("e1", "pet_fed", 1_700_000_000_000L, "{\"food\":\"seed\"}")
        assertEquals(listOf(true), call("PendingAnalyticsEventsApi.enqueue", codec, listOf(event)))
        // Reading the pending events does not remove them; only acknowledging their ids empties
        // the queue.
        assertEquals(listOf(listOf(event)), call("PendingAnalyticsEventsApi.getPendingEvents", codec, null))
        assertEquals(listOf(true), call("PendingAnalyticsEventsApi.acknowledgeEvents", codec, listOf(listOf("e1"))))
        assertEquals(listOf(emptyList<Any>()), call("PendingAnalyticsEventsApi.getPendingEvents", codec, null))
    }

    @Test
    fun unansweredChannelGivesNullReply() {
        // With no handler on the channel, the reply is a bare null rather than a wrapped result.
        assertEquals(null, call("NoSuchApi.method", ThermalApi.codec, null))
    }

    private companion object {
        val NO_REPLY = Any()
    }
}
