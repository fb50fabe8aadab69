/*
 * Tests app blocking from the Pigeon AppBlockingApi down to the stored session, the schedules, the
 * alarms and the foreground service. Before each test, the API is set up on a bare DartExecutor
 * with FocusManager. Overlay, exact-alarm and usage-stats access are also granted, so each test
 * takes away only what it checks. call sends a method's arguments and idles the main looper until
 * the reply arrives or 5 s pass. Other tests call BlockingScheduleManager, the service and the
 * boot receiver directly.
 */
package app.widget

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.WindowManager
import app.pigeon.AppBlockingApi
import app.pigeon.AppBlockingSessionRequest
import app.pigeon.BlockingPresentation
import com.tordatro.finch.AppBlockingForegroundService
import com.tordatro.finch.BlockingScheduleManager
import com.tordatro.finch.SleepModeAlarmReceiver
import com.tordatro.finch.SleepModeRearmReceiver
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.time.ZoneOffset

/** Focus sessions and schedules set from Dart block apps through the stored session and its service. */
@RunWith(RobolectricTestRunner::class)
class AppBlockingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val messenger = DartExecutor()

    private fun call(method: String, vararg args: Any?): Any? {
        var reply: Any? = null
        var replied = false
        // The varargs go out as one list, the shape Pigeon expects. replied records arrival
        // separately, because a reply may itself be null.
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.AppBlockingApi.$method", AppBlockingApi.codec).send(args.toList()) { reply = it; replied = true }
        val deadline = System.currentTimeMillis() + 5000
        // do-while idles at least once, so work posted during a reply that arrived at once still
        // runs before returning.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (!replied) Thread.sleep(10)
        } while (!replied && System.currentTimeMillis() < deadline)
        return reply
    }

    @Before
    fun grantPermissions() {
        AppBlockingApi.setUp(messenger, FocusManager(context))
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @Test
    fun focusSessionStartsTheBlockingServiceUntilStopped() {
        val now = System.currentTimeMillis()
        // A one-minute session is accepted, stored with FOCUS_MODE as its source, and starts
        // AppBlockingForegroundService.
        assertEquals(listOf(true), call("startBlocking", AppBlockingSessionRequest(now, now + 60_000)))
        assertEquals(SessionMode.FOCUS_MODE, AppBlockingSessionStore(context).getSession()?.source)
        assertEquals(AppBlockingForegroundService::class.java.name, shadowOf(context).nextStartedService.component?.className)

        call("stopBlocking")
        assertNull(AppBlockingSessionStore(context).getSession())
        assertEquals(AppBlockingForegroundService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
    }

    @Test
    fun serviceCoversTheAppInFrontUnlessTheSessionAllowsIt() {
        val now = System.currentTimeMillis()
        // The session has no allowed packages of its own; the allowed app comes from
        // FocusBlockingSelectionStore.
        AppBlockingSessionStore(context).saveSession(AppBlockingSession(now, now + 60_000, emptySet(), SessionMode.FOCUS_MODE, PresentationType.FOCUS))
        FocusBlockingSelectionStore(context).saveAllowedPackageNames(setOf("com.allowed"))
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        val windows = shadowOf(context.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl
        // A switch is recorded as a pause of the app left and a resume of the app brought to the
        // front, at the same time.
        val switch = { from: String?, to: String, at: Long ->
            from?.let { usage.addEvent(it, at, UsageEvents.Event.ACTIVITY_PAUSED) }
            usage.addEvent(to, at, UsageEvents.Event.ACTIVITY_RESUMED)
        }
        switch(null, "com.blocked", now - 20)
        Robolectric.buildService(AppBlockingForegroundService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // With com.blocked in front, the service adds one overlay window.
        assertEquals(1, windows.views.size)

        switch("com.blocked", "com.allowed", now - 10)
        // Advancing the main looper by a second lets the service act on the later switch, and the
        // overlay is removed for the allowed app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, windows.views.size)
    }

    @Test
    fun focusSessionIsRefusedWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        val now = System.currentTimeMillis()
        assertEquals(listOf(false), call("startBlocking", AppBlockingSessionRequest(now, now + 60_000)))
        // Without overlay permission, start is refused, including for a session whose end comes
        // before its start.
        assertEquals(listOf(false), call("startBlocking", AppBlockingSessionRequest(now, now - 1)))
    }

    @Test
    fun scheduleArmsAnAlarmWhoseWakeUpBlocksInsideTheWindow() {
        // The window spans minute 0 to the last minute of the day, so the wake-up falls inside it
        // at any test time.
        val schedule = app.pigeon.BlockingSchedule("sleep", 0, 24 * 60 - 1, BlockingPresentation.SLEEP)
        assertEquals(listOf(true), call("setBlockingSchedule", schedule))
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarms).peekNextScheduledAlarm()!!
        assertEquals(SleepModeAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        // Firing the alarm runs the receiver, which stores a SCHEDULE session with SLEEP
        // presentation.
        shadowOf(alarms).fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val session = AppBlockingSessionStore(context).getSession()
        assertEquals(SessionMode.SCHEDULE to PresentationType.SLEEP, session?.source to session?.presentation)

        // Dart passes how long the pause lasts; it ends that long from now.
        val before = System.currentTimeMillis()
        assertEquals(listOf(true), call("pauseBlockingSchedule", "sleep", 3_600_000L))
        val pausedUntil = BlockingScheduleStore(context).load("sleep")!!.pausedUntilMillis!!
        // The exact end is taken inside the call, so it is bounded by the clock read before and
        // after it, each plus the hour.
        assertTrue(pausedUntil in before + 3_600_000..System.currentTimeMillis() + 3_600_000)
        // While the schedule is paused, no block state is computed and the service is stopped.
        assertNull(BlockingScheduleManager.computeBlockState(context))
        assertEquals(AppBlockingForegroundService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
    }

    @Test
    fun runningFocusSessionWinsOverSchedulesAndTheEarliestWindowIsChosen() {
        // now is 10 hours after the epoch, 10:00 in UTC, the zone passed to applySchedules for the
        // minute-of-day windows.
        val now = 10L * 60 * 60 * 1000
        val focus = AppBlockingSession(now - 1, now + 1, emptySet(), SessionMode.FOCUS_MODE, PresentationType.FOCUS)
        val late = BlockingSchedule("b", BlockingWindow(9 * 60, 11 * 60), PresentationType.FOCUS)
        val early = BlockingSchedule("a", BlockingWindow(8 * 60, 12 * 60), PresentationType.SLEEP)
        // Schedule c opens earliest, at 7:00, but is paused until after now, so it is not chosen.
        val paused = BlockingSchedule("c", BlockingWindow(7 * 60, 12 * 60), PresentationType.FOCUS, pausedUntilMillis = now + 1)
        val apply = { current: AppBlockingSession? -> BlockingScheduleManager.applySchedules(current, listOf(late, early, paused), setOf("x"), now, ZoneOffset.UTC) }

        // A running focus session stays FOCUS_MODE despite open schedules and takes the allowed
        // set passed in.
        assertEquals(setOf("x"), apply(focus)?.allowedPackageNames)
        assertEquals(SessionMode.FOCUS_MODE, apply(focus)?.source)
        // With no session, a (8:00–12:00) wins over b (9:00–11:00) as the earlier start: 8 hours
        // in millis, with SLEEP.
        assertEquals(8L * 60 * 60 * 1000 to PresentationType.SLEEP, apply(null)?.let { it.startedAtMillis to it.presentation })
    }

    @Test
    fun sleepWindowSavedByAnOlderVersionIsRestoredAndArmedAtBoot() {
        // This writes the preference file an older version used, holding a whole-day window.
        context.getSharedPreferences("sleep_mode_window", Context.MODE_PRIVATE).edit()
            .putInt("start_minute_of_day", 0).putInt("end_minute_of_day", 24 * 60 - 1).commit()
        // The boot broadcast moves the window into a schedule with id sleep-mode, starts a
        // SCHEDULE session and arms exactly one alarm.
        SleepModeRearmReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(PresentationType.SLEEP, BlockingScheduleStore(context).load("sleep-mode")?.presentation)
        assertEquals(SessionMode.SCHEDULE, AppBlockingSessionStore(context).getSession()?.source)
        assertEquals(1, shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.size)
    }

    @Test
    fun savedAllowedAppsComeBackAsTheSelectionOfTheApps() {
        listOf("com.a", "com.b").forEach { pkg ->
            val info = android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg } }
            }
            // Both packages are registered as launcher activities, so both appear as blockable
            // apps.
            shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        }
        // com.gone has no launcher activity, yet the save still succeeds. The listing holds only
        // launcher apps, each flagged by whether it was saved as allowed.
        assertEquals(listOf(true), call("saveAndroidAllowedPackageNames", listOf("com.a", "com.gone")))
        // The reply wraps the app list in a one-element list.
        val apps = (call("getAndroidBlockableApplications") as List<*>).single() as List<*>
        assertEquals(mapOf("com.a" to true, "com.b" to false), apps.associate { (it as app.pigeon.AndroidBlockableApplication).let { a -> a.packageName to a.isAllowed } })
    }
}
