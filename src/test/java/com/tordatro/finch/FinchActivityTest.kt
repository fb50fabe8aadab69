/*
 * Drives a real FinchActivity through Robolectric's lifecycle and talks to it as Dart would.
 * Messages are sent on the dartSide of the activity engine's executor, and handlers registered
 * there stand in for Dart when the activity calls out. Each test checks one platform API by its
 * Pigeon reply and by the Android state it leaves in Robolectric's shadows: thermal, Health
 * Connect, key claiming, notification taps, app icon, haptics or focus live updates. Replies are
 * only delivered once the main looper is idled, which is why the call helper idles after sending.
 */
package com.tordatro.finch

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.view.KeyEvent
import app.notifications.NotificationClickRouter
import app.pigeon.AndroidHapticCompositionStep
import app.pigeon.AndroidHapticPrimitive
import app.pigeon.AndroidHapticsApi
import app.pigeon.AndroidHealthConnectApi
import app.pigeon.AppIconApi
import app.pigeon.FocusModeApi
import app.pigeon.LiveUpdateRequest
import app.widget.LiveUpdateController
import app.pigeon.ThermalApi
import app.pigeon.ThermalState
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** FinchActivity started through its lifecycle answers the Dart side on its engine's messenger. */
@RunWith(RobolectricTestRunner::class)
class FinchActivityTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own activity, taken
     * to resumed by setup().
     */
    private val controller = Robolectric.buildActivity(FinchActivity::class.java).setup()
    /**
     * Read through a getter each time it is used; the !! fails the test if the activity has no
     * engine.
     */
    private val dart get() = controller.get().flutterEngine!!.dartExecutor.dartSide

    /**
     * Sends one message as Dart, idles so the handler's reply is delivered, and returns it. The
     * result stays null if no reply came. Pigeon replies are lists: [result] on success, or an
     * error list whose first element is the code.
     */
    private fun call(channel: String, codec: MessageCodec<Any?>, args: Any? = null): Any? {
        var reply: Any? = null
        BasicMessageChannel(dart, channel, codec).send(args) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun pigeonCallIsAnsweredThroughTheActivityMessenger() {
        // Under Robolectric the thermal API answers NONE.
        assertEquals(listOf(ThermalState.NONE), call("dev.flutter.pigeon.finch.ThermalApi.getThermalState", ThermalApi.codec))
    }

    @Test
    fun healthConnectRefusesAsUnsupportedButReportsItsStatus() {
        val codec = AndroidHealthConnectApi.codec
        // getGrantedPermissions answers with an error list whose code is "unsupported".
        // getSdkStatus still succeeds with SDK_UNAVAILABLE.
        assertEquals("unsupported", (call("dev.flutter.pigeon.finch.AndroidHealthConnectApi.getGrantedPermissions", codec) as List<*>)[0])
        assertEquals("SDK_UNAVAILABLE", (call("dev.flutter.pigeon.finch.AndroidHealthConnectApi.getSdkStatus", codec) as List<*>)[0].toString())
    }

    @Test
    fun onlyKeysClaimedFromDartAreConsumedAndSentToDart() {
        val keys = mutableListOf<Any?>()
        // Plays Dart for the keys the activity forwards, recording each decoded message.
        dart.setMessageHandler(input.KeyHandler.CHANNEL) { message, reply ->
            keys += StandardMessageCodec().decodeMessage(message)
            reply.reply(null)
        }
        // Dart claims key code 24, sent as a list of one Long. Each up press of 24 is then
        // consumed and forwarded. Key 25 was never claimed, so onKeyUp returns false and nothing
        // is sent, leaving [24, 24].
        call(input.KeyHandler.CHANNEL, StandardMessageCodec(), listOf(24L))
        assertTrue(controller.get().onKeyUp(24, KeyEvent(KeyEvent.ACTION_UP, 24)))
        assertTrue(controller.get().onKeyUp(24, KeyEvent(KeyEvent.ACTION_UP, 24)))
        assertFalse(controller.get().onKeyUp(25, KeyEvent(KeyEvent.ACTION_UP, 25)))
        assertEquals(listOf(24, 24), keys)
    }

    @Test
    fun notificationTapReachesDartOnce() {
        val clicks = mutableListOf<Any?>()
        dart.setMessageHandler(NotificationClickRouter.CHANNEL) { message, reply ->
            clicks += StandardMessageCodec().decodeMessage(message)
            reply.reply(null)
        }
        // The same local tap intent, with payload "chat:42" and id 7, is delivered twice, then an
        // unrelated VIEW intent follows. Exactly one click message with source "local" is
        // expected, so a repeated tap and a foreign intent send nothing.
        val tap = NotificationClickRouter.buildLocalClickIntent(controller.get(), "chat:42", 7)
        controller.newIntent(tap)
        controller.newIntent(tap)
        controller.newIntent(Intent(Intent.ACTION_VIEW))
        assertEquals(listOf(mapOf("source" to "local", "payload" to "chat:42")), clicks)
    }

    @Test
    fun chosenIconIsSwitchedWhenTheAppStops() {
        val codec = AppIconApi.codec
        // An accepted icon name replies [null]. An unknown name replies with an error whose code
        // is the exception's class name.
        assertEquals(listOf(null), call("dev.flutter.pigeon.finch.AppIconApi.setIcon", codec, listOf("Dark")))
        val unknown = call("dev.flutter.pigeon.finch.AppIconApi.setIcon", codec, listOf("Neon")) as List<*>
        assertEquals("IllegalArgumentException", unknown[0])
        // The switch is checked after pause and stop: the Dark alias is enabled, MainActivity is
        // disabled, and getIcon reports the choice.
        controller.pause().stop()
        val pm = controller.get().packageManager
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(ComponentName(controller.get(), "com.tordatro.finch.AppIcon_Dark")))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(ComponentName(controller.get(), "com.tordatro.finch.MainActivity")))
        assertEquals(listOf("Dark"), call("dev.flutter.pigeon.finch.AppIconApi.getIcon", codec))
    }

    @Test
    fun hapticCompositionPlaysWhereTheVibratorSupportsIt() {
        val codec = AndroidHapticsApi.codec
        val steps = listOf(listOf(AndroidHapticCompositionStep(AndroidHapticPrimitive.CLICK, 1.0, 0)))
        val vibrator = shadowOf(controller.get().getSystemService(Vibrator::class.java))
        // The shadow vibrator reports primitive ids 0 to 8 as supported, so the support check
        // passes. A one-step CLICK composition plays, while an empty composition answers false.
        vibrator.setSupportedPrimitives((0..8).toList())
        assertEquals(listOf(true), call("dev.flutter.pigeon.finch.AndroidHapticsApi.isCompositionSupported", codec))
        assertEquals(listOf(true), call("dev.flutter.pigeon.finch.AndroidHapticsApi.playComposition", codec, steps))
        assertEquals(listOf(false), call("dev.flutter.pigeon.finch.AndroidHapticsApi.playComposition", codec, listOf(emptyList<Any>())))
    }

    @Test
    fun focusLiveUpdateNeedsAndroid16() {
        // SDK_INT is left at Robolectric's value here, and the test expects false and no
        // notification.
        val reply = call("dev.flutter.pigeon.finch.FocusModeApi.startLiveUpdate", FocusModeApi.codec, listOf("Birb", "Back to the nest", 60L))
        assertEquals(listOf(false), reply)
        assertEquals(0, shadowOf(controller.get().getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun focusLiveUpdateOnAndroid16PostsOnlyTheCurrentSessionsNotification() {
        // SDK_INT is forced to 36 by reflection and notification permission is granted, so
        // startLiveUpdate answers true.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 36)
        shadowOf(controller.get().application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(controller.get().getSystemService(NotificationManager::class.java))
        val api = "dev.flutter.pigeon.finch.FocusModeApi"
        assertEquals(listOf(true), call("$api.startLiveUpdate", FocusModeApi.codec, listOf("Birb", "Back to the nest", 60L)))
        // The session is restarted with 120 before the looper runs. The test expects no
        // notification at 61 s, past the first session's 60, and still none after
        // clearLiveNotification and another 60 s.
        call("$api.startLiveUpdate", FocusModeApi.codec, listOf("Birb", "Back to the nest", 120L))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(0, notifications.allNotifications.size)
        call("$api.clearLiveNotification", FocusModeApi.codec)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(0, notifications.allNotifications.size)

        // A second controller on the same activity shows a one-minute request. Once
        // onForegroundChanged(true) is called, exactly one notification exists and it carries
        // FLAG_ONGOING_EVENT.
        val live = LiveUpdateController(controller.get())
        val now = System.currentTimeMillis()
        live.showRequest(LiveUpdateRequest(now, now + 60_000, "Focus", "Back to the nest"))
        live.onForegroundChanged(true)
        assertTrue(notifications.allNotifications.single().flags and Notification.FLAG_ONGOING_EVENT != 0)
    }
}
