/*
 * The start: launches FinchActivity under Robolectric through create, start and resume, so its
 * configureFlutterEngine registers every API on the stand-in engine's messenger, then plays the
 * Dart side and the system from the file named by -Dstart (see README). Each line is one command:
 *   call <Api.method> <JSON argument list>   Pigeon message, encoded with the API's own codec
 *   send <channel> <JSON message>            plain channel (StandardMessageCodec)
 *   method <channel> <method> [JSON args]    method channel call (a reply that comes later is printed then)
 *   listen | cancel <channel>                event channel; each event is printed as it reaches Dart
 *   result ok <uri> | result cancel          the activity last started for a result answers
 *   grant <permission>                       the user grants a runtime permission, or the special
 *                                            access SYSTEM_ALERT_WINDOW, SCHEDULE_EXACT_ALARM or
 *                                            PACKAGE_USAGE_STATS (android.permission.*)
 *   save <key> <JSON value>                  home_widget data, as Dart's saveWidgetData stores it
 *   write <path> <text> | base64:<bytes>     a file under the app's data directory (app_flutter/...)
 *   broadcast <receiver class> [action] [JSON extras]
 *   fire                                     the next scheduled alarm goes off
 *   wait <seconds>                           the clock moves on and due main-thread work runs
 *   push <JSON data>                         a push reaches FinchFirebaseMessagingService
 *   widget <provider class>                  a widget of that provider is placed and updated
 *   tap <view id name> | tap <text>          the user taps that view on the last placed widget, or
 *                                            the view showing that text on an overlay that shows
 *   click <n>                                the user taps the n-th notification (as listed)
 *   open <uri>                               a new intent reaches the running activity
 *   display <qualifiers>                     the default display changes (e.g. w411dp-h891dp-xxhdpi)
 *   install <package> <label>                another app, with a launcher activity, is installed
 *   front <package>                          the user switches to that app (its activity resumes in
 *                                            the usage stats; the one in front before pauses)
 *   key <keyCode>                            a key-up event
 *   leave                                    the activity is paused and stopped (the app goes to the back)
 *   restart                                  the activity is destroyed and started again
 *   alarms | notifications | prefs <file>    prints what the system holds
 *   enabled <component class>                prints whether a component is enabled
 *   file <path>                              prints a file under the app's files directory
 * Each message the app sends to Dart (key codes, notification taps, display changes, events) is
 * printed as "to Dart on <channel>: <message>". Services the app starts are run, as the system does.
 * Overlay windows the app adds or removes are printed as "overlay: <texts>" and "overlay removed".
 * JSON objects {"type": "X", "fields": [...]} become app.pigeon.X.fromList(fields); objects
 * {"enum": "X", "name": "N"} become that enum constant; whole numbers are sent as Long.
 */
import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.util.Base64
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.notifications.NotificationClickRouter
import com.google.firebase.messaging.RemoteMessage
import com.tordatro.finch.FinchActivity
import com.tordatro.finch.notif.FinchFirebaseMessagingService
import es.antonborri.home_widget.HomeWidgetPlugin
import input.KeyHandler
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<FinchActivity>
    private var stopped = false
    private var lastWidget = 0
    private val services = HashMap<String, ServiceController<out Service>>()
    private val eventChannels = HashSet<String>()
    private var inFront: ComponentName? = null
    private var overlays = emptyList<View>()

    @Test
    fun run() {
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true)
        launch()
        File(System.getProperty("start") ?: "start/demo.txt").readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                println("> $line")
                println(runCatching { play(line) }.getOrElse { "failed: $it" })
                runServices()
                showOverlays()
            }
    }

    private fun play(line: String): String {
        val (command, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        val (word, tail) = rest.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        return when (command) {
            "call" -> show(send("$PIGEON$word", codecOf(word.substringBefore('.')), json(tail.ifEmpty { "null" })))
            "send" -> show(send(word, StandardMessageCodec(), json(tail.ifEmpty { "null" })))
            "method" -> tail.split(Regex("\\s+"), 2).let { callMethod(word, it[0], json(it.getOrElse(1) { "null" })) }
            "listen", "cancel" -> {
                eventChannels += word
                listenOnDart(word)
                callMethod(word, command, null).also { repeat(25) { Thread.sleep(20); idle() } }
            }
            "result" -> {
                val started = shadowOf(controller.get()).nextStartedActivityForResult.intent
                val data = tail.takeIf { it.isNotEmpty() }?.let { Intent().setData(Uri.parse(it)) }
                shadowOf(controller.get()).receiveResult(started, if (word == "ok") Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
                idle()
                "answered ${started.action}"
            }
            "grant" -> {
                when (word) {
                    Manifest.permission.SYSTEM_ALERT_WINDOW -> ShadowSettings.setCanDrawOverlays(true)
                    Manifest.permission.SCHEDULE_EXACT_ALARM -> ShadowAlarmManager.setCanScheduleExactAlarms(true)
                    Manifest.permission.PACKAGE_USAGE_STATS -> shadowOf(context.getSystemService(AppOpsManager::class.java))
                        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
                    else -> shadowOf(context).grantPermissions(word)
                }
                "granted $word"
            }
            "save" -> {
                val value = json(tail)
                HomeWidgetPlugin.getData(context).edit().apply {
                    when (value) {
                        is Long -> putLong(word, value)
                        is Boolean -> putBoolean(word, value)
                        else -> putString(word, value?.toString())
                    }
                }.commit()
                "saved $word"
            }
            "write" -> {
                val file = File(context.dataDir, word).apply { parentFile?.mkdirs() }
                if (tail.startsWith("base64:")) file.writeBytes(Base64.decode(tail.removePrefix("base64:"), Base64.DEFAULT)) else file.writeText(tail)
                "wrote ${file.length()} bytes to $word"
            }
            "broadcast" -> {
                val parts = tail.split(Regex("\\s+"), 2)
                val intent = Intent(context, Class.forName(word)).setAction(parts[0].ifEmpty { null })
                parts.getOrNull(1)?.let { extras -> JSONObject(extras).let { o -> o.keys().forEach { putExtra(intent, it, json(o.get(it).toString())) } } }
                deliver(intent)
                "delivered"
            }
            "fire" -> {
                val alarm = shadowOf(alarmManager()).scheduledAlarms.minByOrNull { it.triggerAtTime } ?: return "no alarm"
                shadowOf(alarmManager()).fireAlarm(alarm)
                idle()
                "fired alarm at ${alarm.triggerAtTime}"
            }
            "wait" -> {
                // The app reads the wall clock, so real time passes too, a tenth of a second at a time.
                repeat((word.toDouble() * 10).toInt()) {
                    Thread.sleep(100)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    runServices()
                }
                "waited $word s" + if (lastWidget != 0) "; widget $lastWidget: " + shownWidget().joinToString(" | ") else ""
            }
            "push" -> {
                @Suppress("UNCHECKED_CAST")
                val data = json(rest) as Map<String, Any?>
                Robolectric.setupService(FinchFirebaseMessagingService::class.java)
                    .onMessageReceived(RemoteMessage(data.mapValues { it.value.toString() }))
                "push handled"
            }
            "widget" -> {
                // The launcher binds a new widget id, then the system sends the provider its update.
                val provider = ComponentName(context, word)
                val before = widgetManager().getAppWidgetIds(provider).toSet()
                widgetManager().requestPinAppWidget(provider, null, null)
                lastWidget = widgetManager().getAppWidgetIds(provider).first { it !in before }
                // Robolectric hands an explicit broadcast to every receiver whose filter matches it
                // too; the data URI, which no provider's filter takes, keeps it to this provider.
                deliver(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("widget:$lastWidget")).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(lastWidget)))
                // Some providers draw from a coroutine; give them up to two seconds.
                repeat(100) { if (shownWidget().isEmpty()) { Thread.sleep(20); idle() } }
                "widget $lastWidget: " + shownWidget().joinToString(" | ")
            }
            "tap" -> {
                val overlay = overlays.lastOrNull()
                val view = if (overlay != null) viewWithText(overlay, rest) else shadowOf(widgetManager()).getViewFor(lastWidget)
                    ?.findViewById<View>(context.resources.getIdentifier(word, "id", context.packageName))
                if (view?.performClick() != true) return "no view $rest to tap"
                repeat(25) { Thread.sleep(20); idle() }
                listOfNotNull(bringStartedActivity(), if (overlay == null) "widget $lastWidget: " + shownWidget().joinToString(" | ") else null).joinToString("; ")
            }
            "click" -> {
                val posted = notificationManager().activeNotifications[word.toInt() - 1]
                posted.notification.contentIntent?.send() ?: return "no content intent"
                if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notificationManager().cancel(posted.tag, posted.id)
                idle()
                bringStartedActivity() ?: "sent"
            }
            "open" -> {
                controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(word)))
                idle()
                "intent handed to the activity"
            }
            "display" -> {
                ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, word)
                idle()
                "display changed"
            }
            "install" -> {
                val launcher = ComponentName(word, "$word.MainActivity")
                shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                    packageName = word
                    applicationInfo = ApplicationInfo().apply { packageName = word; nonLocalizedLabel = tail }
                })
                shadowOf(context.packageManager).addActivityIfNotPresent(launcher)
                shadowOf(context.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
                "installed $word"
            }
            "front" -> {
                bringToFront(ComponentName(word, "$word.MainActivity"))
                "$word in front"
            }
            "key" -> "consumed: " + controller.get().onKeyUp(word.toInt(), KeyEvent(KeyEvent.ACTION_UP, word.toInt()))
            "leave" -> {
                controller.pause().stop()
                stopped = true
                "activity stopped"
            }
            "restart" -> {
                if (!stopped) controller.pause().stop()
                controller.destroy()
                stopped = false
                launch()
                "activity restarted"
            }
            "alarms" -> shadowOf(alarmManager()).scheduledAlarms.joinToString("\n") { "alarm at ${it.triggerAtTime}" }.ifEmpty { "no alarms" }
            "notifications" -> notificationManager().activeNotifications.withIndex().joinToString("\n") { (i, posted) ->
                "${i + 1}. ${posted.notification.extras.getCharSequence("android.title")}: ${posted.notification.extras.getCharSequence("android.text")}"
            }.ifEmpty { "no notifications" }
            "enabled" -> when (context.packageManager.getComponentEnabledSetting(ComponentName(context.packageName, word))) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> "enabled"
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> if (enabledInManifest(word)) "enabled" else "disabled"
                else -> "disabled"
            }
            "file" -> File(context.filesDir, word).readText()
            "prefs" -> context.getSharedPreferences(word, Context.MODE_PRIVATE).all.toSortedMap().toString()
            else -> "unknown command"
        }
    }

    private fun enabledInManifest(component: String): Boolean {
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_RECEIVERS or PackageManager.MATCH_DISABLED_COMPONENTS
        val info = context.packageManager.getPackageInfo(context.packageName, flags)
        return (info.activities.orEmpty().asList() + info.receivers.orEmpty()).first { it.name == component }.enabled
    }

    /** Starts the activity, and the Dart side listens on the channels the app sends to. */
    private fun launch() {
        controller = Robolectric.buildActivity(FinchActivity::class.java).setup()
        listOf(KeyHandler.CHANNEL, NotificationClickRouter.CHANNEL, "${PIGEON}DeviceScreenEventsApi.onDeviceShortestSideChanged").forEach(::listenOnDart)
        eventChannels.forEach(::listenOnDart)
        idle()
    }

    private fun listenOnDart(channel: String) {
        dart().setMessageHandler(channel) { message, reply ->
            val pigeon = channel.startsWith(PIGEON)
            val text = when {
                channel in eventChannels -> envelope(message)
                pigeon -> show(codecOf(channel.removePrefix(PIGEON).substringBefore('.')).decodeMessage(message))
                else -> show(StandardMessageCodec().decodeMessage(message))
            }
            println("to Dart on $channel: $text")
            // A Pigeon Flutter API call is answered as a void Dart method answers it.
            reply.reply(if (pigeon) StandardMessageCodec().encodeMessage(emptyList<Any?>()) else null)
        }
    }

    /** An ordered broadcast, so the receiver gets a PendingResult for goAsync as it would on a device. */
    private fun deliver(intent: Intent) {
        context.sendOrderedBroadcast(intent, null)
        idle()
    }

    /** An activity the app started (a tapped notification or widget) is brought to the front with its intent. */
    private fun bringStartedActivity(): String? {
        val intent = shadowOf(context).nextStartedActivity ?: return null
        if (stopped) controller.restart()
        controller.newIntent(intent)
        if (stopped) controller.resume()
        stopped = false
        bringToFront(ComponentName(context, FinchActivity::class.java))
        idle()
        return "activity brought to the front with ${intent.data ?: intent.component?.shortClassName}"
    }

    /** The usage stats record that activity resumed now and the one in front before paused. */
    private fun bringToFront(activity: ComponentName) {
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        listOfNotNull(inFront?.to(UsageEvents.Event.ACTIVITY_PAUSED), activity to UsageEvents.Event.ACTIVITY_RESUMED).forEach { (component, type) ->
            usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(component.packageName)
                .setClass(component.className).setTimeStamp(now).setEventType(type).build())
        }
        inFront = activity
    }

    /** Overlay windows that came or went since the last command are printed. */
    private fun showOverlays() {
        val shown = (shadowOf(context.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views
            .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        (shown - overlays.toSet()).forEach { println("overlay: " + texts(it).joinToString(" | ")) }
        if (overlays.any { it !in shown }) println("overlay removed")
        overlays = shown
    }

    private fun viewWithText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
        else -> null
    }

    /** Services the app started are created and started, and stopped ones destroyed, as the system does. */
    private fun runServices() {
        generateSequence { shadowOf(context).nextStartedService }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1)
        }
        generateSequence { shadowOf(context).nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
    }

    private fun send(channel: String, codec: MessageCodec<Any?>, message: Any?): Any? {
        var reply: Any? = NO_REPLY
        BasicMessageChannel(dart(), channel, codec).send(message) { reply = it }
        val deadline = System.currentTimeMillis() + 5000
        while (reply === NO_REPLY && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        return if (reply === NO_REPLY) "no reply" else reply
    }

    private fun callMethod(channel: String, method: String, args: Any?): String {
        var answer: String? = null
        var waiting = false
        dart().send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args))) { bytes ->
            val text = bytes?.let { envelope(it) } ?: "not implemented"
            if (waiting) println("reply on $channel: $text") else answer = text
        }
        repeat(50) { if (answer == null) { idle(); Thread.sleep(10) } }
        waiting = answer == null
        return answer ?: "waiting for the reply"
    }

    /** The Dart side of the running activity's engine. */
    private fun dart() = controller.get().flutterEngine!!.dartExecutor.dartSide

    private fun envelope(bytes: ByteBuffer?): String =
        runCatching { show(StandardMethodCodec.INSTANCE.decodeEnvelope(bytes!!)) }.getOrElse { "error ${(it as? FlutterException)?.code}: ${it.message}" }

    @Suppress("UNCHECKED_CAST")
    private fun codecOf(api: String): MessageCodec<Any?> {
        val companion = Class.forName("app.pigeon.$api").getField("Companion").get(null)
        return companion.javaClass.getMethod("getCodec").invoke(companion) as MessageCodec<Any?>
    }

    private fun json(text: String): Any? = value(JSONTokener(text).nextValue())

    private fun value(v: Any?): Any? = when (v) {
        JSONObject.NULL, null -> null
        is JSONArray -> (0 until v.length()).map { value(v.get(it)) }
        is JSONObject -> when {
            v.has("enum") -> java.lang.Enum.valueOf(Class.forName("app.pigeon." + v.getString("enum")) as Class<out Enum<*>>, v.getString("name"))
            v.has("type") -> {
                val companion = Class.forName("app.pigeon." + v.getString("type")).getField("Companion").get(null)
                companion.javaClass.getMethod("fromList", List::class.java).invoke(companion, value(v.getJSONArray("fields")))
            }
            else -> v.keys().asSequence().associateWith { value(v.get(it)) }
        }
        is Int -> v.toLong()
        else -> v
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        when (value) {
            is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) intent.putExtra(key, value.toInt()) else intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value?.toString())
        }
    }

    private fun show(reply: Any?): String = when (reply) {
        is ByteArray -> "<${reply.size} bytes${if (reply.size > 4 && reply[1] == 'P'.code.toByte()) " of PNG" else ""}>"
        is List<*> -> reply.joinToString(", ", "[", "]") { show(it) }
        // A Pigeon data class that holds bytes is shown by its field list, so the bytes show as a size.
        else -> (reply?.javaClass?.methods?.find { it.name == "toList" && it.parameterCount == 0 }?.invoke(reply) as? List<*>)
            ?.takeIf { fields -> fields.any { it is ByteArray } }?.let { reply!!.javaClass.simpleName + show(it) } ?: reply.toString()
    }

    private fun shownWidget(): List<String> = shadowOf(widgetManager()).getViewFor(lastWidget)?.let(::texts).orEmpty()

    /** The texts and image sizes of the views that are shown. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ImageView -> listOfNotNull(view.drawable?.let { "image ${it.intrinsicWidth}x${it.intrinsicHeight}" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun widgetManager() = AppWidgetManager.getInstance(context)

    private fun notificationManager() = context.getSystemService(NotificationManager::class.java)

    private fun alarmManager() = context.getSystemService(AlarmManager::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        val NO_REPLY = Any()
        const val PIGEON = "dev.flutter.pigeon.finch."
    }
}
