/*
 * Exercises the home-screen widgets under Robolectric. Tests seed the HomeWidgetPlugin shared
 * preferences with JSON or Base64 images as Dart would, place widgets through the shadow
 * AppWidgetManager, and read the rendered views back as text or image widths. Taps are sent as
 * broadcasts to the provider classes, and the main looper is idled so their work runs before the
 * next assertion. Pigeon APIs for mood logging, rendering and widget management are registered on
 * a local DartExecutor and called through its dartSide. This lets the tests see both what widgets
 * draw and what Dart would read back.
 */
package com.tordatro.finch

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.pigeon.CysaRioWidgetApi
import app.pigeon.CysaRioWidgetDisplayData
import app.pigeon.WidgetRenderApi
import app.widget.StreakWidgetDebugRenderer
import es.antonborri.home_widget.HomeWidgetPlugin
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Widgets draw the data Dart saved, and their taps change what Dart reads back. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the widget manager: createWidget places widgets and getViewFor returns their
     * current views.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Each test that needs Dart registers its Pigeon handler on this executor.
     */
    private val messenger = DartExecutor()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Prefixes the Pigeon channel, sends the varargs as the argument list, idles and unwraps the
     * reply. A success reply is a one-element list, so single() returns the result; an error list
     * or a missing reply makes the helper throw.
     */
    private fun call(channel: String, codec: MessageCodec<Any?>, vararg args: Any?): Any? {
        var reply: Any? = null
        BasicMessageChannel(messenger.dartSide, "dev.flutter.pigeon.finch.$channel", codec).send(args.toList()) { reply = it }
        idle()
        return (reply as List<*>).single()
    }

    /**
     * Collects non-empty TextView texts depth first in child order, so assertions can compare the
     * visible words of a whole widget.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A goal entry completed by one tap; tests change the action to make it counted.
     */
    private fun goal(uuid: String, text: String) = JSONObject().put("bulletUuid", uuid).put("text", text).put("action", "complete")

    /**
     * Saves one day running from an hour ago to an hour ahead, with a single midday part begun an
     * hour ago whose order lists the goals by index as given. Then it places a goal widget.
     * commit() writes synchronously, so the widget's first render already sees the data.
     */
    private fun placeGoalWidget(vararg goals: JSONObject): Int {
        val now = System.currentTimeMillis()
        val day = JSONObject().put("dateString", "2026-12-25").put("startsAtMs", now - 3_600_000).put("endsAtMs", now + 3_600_000)
            .put("goals", JSONArray(goals.toList()))
            .put("parts", JSONArray().put(JSONObject().put("part", "midday").put("startsAtMs", now - 3_600_000).put("order", JSONArray(goals.indices.toList()))))
        HomeWidgetPlugin.getData(context).edit().putString("goalWidgetData", JSONObject().put("days", JSONArray().put(day)).toString()).commit()
        return widgets.createWidget(FinchGoalWidgetProvider::class.java, android.R.layout.simple_list_item_1)
    }

    /**
     * Broadcasts a goal action to the provider with the goal and day keys, then idles so the
     * receiver's update runs before anything is asserted.
     */
    private fun tapGoal(action: String, bulletUuid: String) {
        context.sendBroadcast(Intent(context, FinchGoalWidgetProvider::class.java)
            .setAction("com.tordatro.finch.action.$action").putExtra("bulletUuid", bulletUuid).putExtra("dateString", "2026-12-25"))
        idle()
    }

    @Test
    fun goalWidgetShowsTheNextGoalAndCountsACompletionTap() {
        // With g1 first in the order, the widget shows its text.
        val id = placeGoalWidget(goal("g1", "Drink water"), goal("g2", "Stretch"))
        assertTrue(texts(widgets.getViewFor(id)).contains("Drink water"))

        // Completing g1 is recorded through GoalWidgetActions, and the redraw shows the progress
        // "1 of 2".
        tapGoal("COMPLETE_GOAL_WIDGET_GOAL", "g1")
        assertTrue(GoalWidgetActions.load(HomeWidgetPlugin.getData(context)).isCompleted(GoalWidgetData.load(HomeWidgetPlugin.getData(context))!!.days[0].goals[0], "2026-12-25"))
        assertTrue(texts(widgets.getViewFor(id)).contains("1 of 2"))
        // The refresh alarm is set for the earliest boundary ahead: the cheer's end, not the day's end.
        val refresh = shadowOf(context.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == FinchGoalWidgetProvider::class.java.name }
        // The alarm found above must be the only one aimed at the goal provider, and its trigger
        // time must equal the stored cheer's untilMs.
        assertEquals(GoalWidgetActions.load(HomeWidgetPlugin.getData(context)).cheer!!.untilMs, refresh.triggerAtTime)
    }

    @Test
    fun laterMovesAGoalBehindTheNextAndCountedGoalsCountUpToTheirTarget() {
        // Each increment tap on g2 counts up toward a target of 2.
        val counted = goal("g2", "Push-ups").put("action", "increment").put("counter", JSONObject().put("current", 0).put("target", 2))
        val id = placeGoalWidget(goal("g1", "Drink water"), counted)
        // Putting off g1 makes the widget show Push-ups next.
        tapGoal("PUT_OFF_GOAL_WIDGET_GOAL", "g1")
        assertTrue(texts(widgets.getViewFor(id)).contains("Push-ups"))
        tapGoal("INCREMENT_GOAL_WIDGET_GOAL", "g2")
        val actions = { GoalWidgetActions.load(HomeWidgetPlugin.getData(context)) }
        val goalG2 = GoalWidgetData.load(HomeWidgetPlugin.getData(context))!!.days[0].goals[1]
        assertEquals(1, actions().progressFor(goalG2, "2026-12-25")?.current)
        // Three taps in total still leave current at 2, so counting stops at the target, and the
        // goal then counts as completed.
        tapGoal("INCREMENT_GOAL_WIDGET_GOAL", "g2")
        tapGoal("INCREMENT_GOAL_WIDGET_GOAL", "g2")
        assertEquals(2, actions().progressFor(goalG2, "2026-12-25")?.current)
        assertTrue(actions().isCompleted(goalG2, "2026-12-25"))
    }

    @Test
    fun goalWidgetWithoutDataAsksToOpenTheAppAndADayWithoutPartsKeepsItsOrder() {
        // With no goalWidgetData saved, the widget shows the prompt to open the app.
        val id = widgets.createWidget(FinchGoalWidgetProvider::class.java, android.R.layout.simple_list_item_1)
        assertTrue(texts(widgets.getViewFor(id)).contains(context.getString(R.string.goal_open_app_prompt)))
        val now = System.currentTimeMillis()
        // This day has no parts key, yet the second widget still shows its goal.
        val day = JSONObject().put("dateString", "2026-12-25").put("startsAtMs", now - 3_600_000).put("endsAtMs", now + 3_600_000)
            .put("goals", JSONArray().put(goal("g1", "Drink water")))
        HomeWidgetPlugin.getData(context).edit().putString("goalWidgetData", JSONObject().put("days", JSONArray().put(day)).toString()).commit()
        val second = widgets.createWidget(FinchGoalWidgetProvider::class.java, android.R.layout.simple_list_item_1)
        assertTrue(texts(widgets.getViewFor(second)).contains("Drink water"))
    }

    @Test
    fun moodTappedOnTheWidgetIsQueuedForDartAndItsUndoJournaled() {
        // Registers the mood bridge; updateDisplayData answers true.
        CysaRioWidgetApi.setUp(messenger, CysaRioWidgetBridge(context))
        val codec = CysaRioWidgetApi.codec
        assertEquals(true, call("CysaRioWidgetApi.updateDisplayData", codec, CysaRioWidgetDisplayData("Birb", null, emptyList(), "2026-12-25")))
        val moodWidget = widgets.createWidget(FinchCysaRioWidgetProvider::class.java, android.R.layout.simple_list_item_1)
        // Reads the widget again up to 100 times, 20 ms apart with an idle each time, until the
        // expected text shows. After about two seconds it returns whatever is shown and leaves the
        // assertion to fail.
        val shown = { expected: String -> repeat(100) { if (expected !in texts(widgets.getViewFor(moodWidget))) { Thread.sleep(20); idle() } }; texts(widgets.getViewFor(moodWidget)) }
        // The expected label is the MoodLevel the code picks for the current time.
        val label = context.getString(app.cysario.widget.MoodLevel.fromMillis(System.currentTimeMillis()).labelResId)
        assertTrue(label in shown(label))
        // Mood value 4 is tapped. The test expects one of Mood.GOOD's messages on the widget and
        // one pending log with value 4 queued for Dart.
        val tap = Intent(context, FinchCysaRioWidgetProvider::class.java).setAction("com.tordatro.finch.action.LOG_MOOD_FROM_WIDGET").putExtra("moodValue", 4)
        context.sendBroadcast(tap)
        idle()
        val answers = app.cysario.widget.Mood.GOOD.messageIds.map { context.getString(it) }
        assertTrue(shown(answers[0]).any { it in answers })
        val pending = call("CysaRioWidgetApi.getPendingLogs", codec) as List<*>
        val logged = pending.single() as app.pigeon.PendingCysaRio
        assertEquals(4L, logged.value)

        // Undo by the pending log's uuid removes it from the queue and records an undo event with
        // the same mood value. Acknowledging that event's uuid empties the undo list.
        context.sendBroadcast(Intent(context, FinchCysaRioWidgetProvider::class.java).setAction("com.tordatro.finch.action.UNDO_MOOD_FROM_WIDGET").putExtra("pendingUuid", logged.uuid))
        idle()
        assertEquals(emptyList<Any>(), call("CysaRioWidgetApi.getPendingLogs", codec))
        val undo = (call("CysaRioWidgetApi.getPendingUndoEvents", codec) as List<*>).single() as app.pigeon.CysaRioWidgetUndoEvent
        assertEquals(4L, undo.moodValue)
        assertEquals(true, call("CysaRioWidgetApi.acknowledgeUndoEvents", codec, listOf(undo.uuid)))
        assertEquals(emptyList<Any>(), call("CysaRioWidgetApi.getPendingUndoEvents", codec))
    }

    @Test
    fun streakAndPetEntriesRenderToPngAndABadEntryToNothing() {
        WidgetRenderApi.setUp(messenger, StreakWidgetDebugRenderer(context))
        // The streak entry is rendered through the channel named setMessageHandler. Bytes 1 to 3
        // of any PNG file are the ASCII letters PNG, which is all the check reads. An empty JSON
        // object renders nothing and replies null.
        val png = call("WidgetRenderApi.setMessageHandler", WidgetRenderApi.codec, """{"atMs": 0, "text": "Day 3", "streak": 3}""") as ByteArray
        assertEquals("PNG", String(png, 1, 3))
        assertEquals(null, call("WidgetRenderApi.setMessageHandler", WidgetRenderApi.codec, "{}"))
        // The pet renderer follows the same pattern: a full entry gives PNG bytes, and {} gives
        // null.
        app.pigeon.PetWidgetRenderApi.setUp(messenger, app.widget.DebugEntryRenderer(context))
        val pet = """{"atMs": 0, "backgroundId": "meadow", "overlay": "energy", "theme": "light", "energy": 3, "maxEnergy": 5, "speechText": "Hi!"}"""
        assertEquals("PNG", String(call("PetWidgetRenderApi.renderEntryPng", app.pigeon.PetWidgetRenderApi.codec, pet) as ByteArray, 1, 3))
        assertEquals(null, call("PetWidgetRenderApi.renderEntryPng", app.pigeon.PetWidgetRenderApi.codec, "{}"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun petAndStreakWidgetsShowTheLatestPastSnapshotElseThePlaceholder() {
        // Base64 PNG of a width-by-2 bitmap, so the width later tells which stored image a widget
        // drew. NATIVE graphics mode makes bitmaps really encode and decode, which keeps intrinsic
        // widths.
        fun png(width: Int) = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(width, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray().let { android.util.Base64.encodeToString(it, android.util.Base64.DEFAULT) }
        fun images(view: View): List<ImageView> = if (view is ImageView) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { images(view.getChildAt(it)) } else emptyList()
        // Fails unless the widget has exactly one ImageView.
        fun imageWidth(id: Int) = images(widgets.getViewFor(id)).single().drawable.intrinsicWidth
        fun place(provider: Class<out android.appwidget.AppWidgetProvider>) = widgets.createWidget(provider, android.R.layout.simple_list_item_1)
        val data = HomeWidgetPlugin.getData(context)
        // Two snapshots are keyed by number strings. The test expects the width-4 image under
        // 1000, not the width-2 one under the larger key.
        data.edit().putString("widgetData", JSONObject().put("1000", png(4)).put("4102444800000", png(2)).toString()).commit()
        assertEquals(4, imageWidth(place(FinchHomeWidgetProvider::class.java)))
        // This streak entry holds a literal string instead of an encoded image. The test expects
        // the streak placeholder in its place, matched by intrinsic width.
        data.edit().putString("streakWidgetData", JSONObject().put("1000", "bm90IGFuIGltYWdl").toString()).commit()
        val streak = place(FinchStreakWidgetProvider::class.java)
        assertEquals(context.getDrawable(app.widget.DrawableIds.streakPlaceholder)!!.intrinsicWidth, imageWidth(streak))
        // A time-zone change reaches the streak widget, which asks for its own redraw.
        context.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        idle()
        // The redraw shows up as an APPWIDGET_UPDATE broadcast aimed at the streak provider.
        assertTrue(shadowOf(context).broadcastIntents.any {
            it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE && it.component?.className == FinchStreakWidgetProvider::class.java.name
        })
    }

    @Test
    fun publishedWidgetImageIsServedByTheImageProviderUntilDeleted() {
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Opens an image session for the home provider. Widget 3's session writes the PNG,
        // publishes it and returns the file, and use closes the session even if a step throws.
        val store = FinchWidgetImageProvider.createImageSession(context, FinchHomeWidgetProvider::class.java)
        val file = store.openWidgetSession(3).use { session -> session.writePng(png).also { session.publish() } }
        // The provider is registered under the package name plus .widget_images.
        // grantLauncherAccess turns the file into a URI the resolver can open.
        org.robolectric.Robolectric.setupContentProvider(FinchWidgetImageProvider::class.java, "${context.packageName}.widget_images")
        val uri = FinchWidgetImageProvider.grantLauncherAccess(context, file)
        // The served bytes must match the written PNG, and after deleteWidgetImages(3) opening the
        // same URI fails.
        assertTrue(png.contentEquals(context.contentResolver.openInputStream(uri)!!.readBytes()))
        store.deleteWidgetImages(3)
        assertTrue(runCatching { context.contentResolver.openInputStream(uri) }.isFailure)
    }

    @Test
    fun widgetCenterReportsPlacedWidgetsAndSwitchesProviders() {
        app.pigeon.WidgetCenterApi.setUp(messenger, WidgetProviderController(context))
        val codec = app.pigeon.WidgetCenterApi.codec
        widgets.createWidget(FinchStreakWidgetProvider::class.java, android.R.layout.simple_list_item_1)
        // With one streak widget placed, the streak flags read true while goal, pet and cysaRio
        // read false.
        assertEquals(true, call("WidgetCenterApi.hasStreakWidgetEnabled", codec))
        assertEquals(false, call("WidgetCenterApi.hasGoalWidgetEnabled", codec))
        val states = call("WidgetCenterApi.getNativeWidgetInstallStates", codec) as app.pigeon.NativeWidgetInstallStates
        assertEquals(listOf(false, true, false), listOf(states.pet, states.streak, states.cysaRio))

        // Disabling the goal widget disables its provider component in the package manager.
        call("WidgetCenterApi.setGoalWidgetEnabled", codec, false)
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            context.packageManager.getComponentEnabledSetting(android.content.ComponentName(context, FinchGoalWidgetProvider::class.java)))
        // With pinning reported as supported by the shadow, requestPinWidget for "goal" answers
        // true.
        widgets.setRequestPinAppWidgetSupported(true)
        assertEquals(true, call("WidgetCenterApi.requestPinWidget", codec, "goal"))
    }

    @Test
    fun guidedExperienceWidgetCompletesTheCurrentGoalForDart() {
        // The only day uses the key formatDayKey builds from 4, and the second goal carries
        // reminder id 12.
        val today = GuidedExperienceWidgetData.formatDayKey(4)
        val goals = JSONArray().put(JSONObject().put("bulletUuid", "g1").put("goalText", "Breathe"))
            .put(JSONObject().put("bulletUuid", "g2").put("goalText", "Walk").put("goalReminderNotifIds", JSONArray("[12]")))
        val data = JSONObject().put("guidedAreaUuid", "area").put("experienceTitle", "Calm week")
            .put("days", JSONArray().put(JSONObject().put("dateString", today).put("goals", goals)))
        HomeWidgetPlugin.getData(context).edit().putString("guidedExperienceWidgetData", data.toString()).commit()
        val id = widgets.createWidget(FinchGuidedExperienceWidgetProvider::class.java, android.R.layout.simple_list_item_1)
        // The widget shows the title, the first goal and Done, in view order.
        assertEquals(listOf("Calm week", "Breathe", "Done"), texts(widgets.getViewFor(id)))

        // ACTION_COMPLETE carries no goal id, so each broadcast completes whichever goal is
        // current. The first moves the widget to Walk, and the second leaves the all-done text in
        // the goal slot.
        val complete = Intent(context, FinchGuidedExperienceWidgetProvider::class.java).setAction(FinchGuidedExperienceWidgetProvider.ACTION_COMPLETE)
        context.sendBroadcast(complete)
        idle()
        assertEquals(listOf("Calm week", "Walk", "Done"), texts(widgets.getViewFor(id)))
        context.sendBroadcast(complete)
        idle()
        assertEquals(context.getString(R.string.guided_all_done), texts(widgets.getViewFor(id))[1])
        // Both completions are saved in pendingCompletions in tap order, for Dart to read back.
        val saved = GuidedExperienceWidgetData.load(HomeWidgetPlugin.getData(context))!!
        assertEquals(listOf("g1", "g2"), saved.pendingCompletions.map { it.bulletUuid })
    }
}
