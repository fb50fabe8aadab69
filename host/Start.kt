/*
 * The start: launches FinchActivity under Robolectric through create, start and resume, so its
 * configureFlutterEngine registers every API on the stand-in engine's messenger, then plays the
 * Dart side and the system from the file named by -Dstart (see README). Each line is one command:
 *   call <Api.method> <JSON argument list>   Pigeon message, encoded with the API's own codec
 *   send <channel> <JSON message>            plain channel (StandardMessageCodec)
 *   method <channel> <method> [JSON args]    method channel call (a reply that comes later is printed then)
 *   listen | cancel <channel>                event channel; each event is printed as it arrives
 *   result ok <uri> | result cancel          the activity last started for a result answers
 *   grant <permission>                       the user grants a runtime permission
 *   save <key> <JSON value>                  home_widget data, as Dart's saveWidgetData stores it
 *   broadcast <receiver class> [action] [JSON extras]
 *   fire                                     the next scheduled alarm goes off
 *   push <JSON data>                         a push reaches FinchFirebaseMessagingService
 *   widget <provider class>                  a widget of that provider is placed and updated
 *   open <uri>                               a new intent reaches the running activity
 *   key <keyCode>                            a key-up event
 *   leave                                    the activity is paused and stopped (the app goes to the back)
 *   restart                                  the activity is destroyed and started again
 *   alarms | notifications | prefs <file>    prints what the system holds
 *   file <path>                              prints a file under the app's files directory
 * JSON objects {"type": "X", "fields": [...]} become app.pigeon.X.fromList(fields); objects
 * {"enum": "X", "name": "N"} become that enum constant; whole numbers are sent as Long.
 */
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.tordatro.finch.FinchActivity
import com.tordatro.finch.notif.FinchFirebaseMessagingService
import es.antonborri.home_widget.HomeWidgetPlugin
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
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<FinchActivity>
    private var stopped = false

    @Test
    fun run() {
        controller = Robolectric.buildActivity(FinchActivity::class.java).setup()
        File(System.getProperty("start") ?: "start/demo.txt").readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                println("> $line")
                println(runCatching { play(line) }.getOrElse { "failed: $it" })
            }
    }

    private fun play(line: String): String {
        val (command, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        val (word, tail) = rest.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        return when (command) {
            "call" -> show(send("dev.flutter.pigeon.finch.$word", codecOf(word.substringBefore('.')), json(tail.ifEmpty { "null" })))
            "send" -> show(send(word, StandardMessageCodec(), json(tail.ifEmpty { "null" })))
            "method" -> tail.split(Regex("\\s+"), 2).let { callMethod(word, it[0], json(it.getOrElse(1) { "null" })) }
            "listen", "cancel" -> {
                dartExecutor().setDartMessageHandler(word) { println("event on $word: " + envelope(it)) }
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
                shadowOf(controller.get().application).grantPermissions(word)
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
            "broadcast" -> {
                val parts = tail.split(Regex("\\s+"), 2)
                val intent = Intent(context, Class.forName(word)).setAction(parts[0].ifEmpty { null })
                parts.getOrNull(1)?.let { extras -> JSONObject(extras).let { o -> o.keys().forEach { putExtra(intent, it, json(o.get(it).toString())) } } }
                // Ordered, so the receiver gets a PendingResult for goAsync as it would on a device.
                context.sendOrderedBroadcast(intent, null)
                idle()
                "delivered"
            }
            "fire" -> {
                val alarm = shadowOf(alarmManager()).scheduledAlarms.minByOrNull { it.triggerAtTime } ?: return "no alarm"
                shadowOf(alarmManager()).fireAlarm(alarm)
                idle()
                "fired alarm at ${alarm.triggerAtTime}"
            }
            "push" -> {
                @Suppress("UNCHECKED_CAST")
                val data = json(rest) as Map<String, Any?>
                Robolectric.setupService(FinchFirebaseMessagingService::class.java)
                    .onMessageReceived(RemoteMessage(data.mapValues { it.value.toString() }))
                "push handled"
            }
            "widget" -> {
                @Suppress("UNCHECKED_CAST")
                val provider = Class.forName(word) as Class<out AppWidgetProvider>
                val manager = shadowOf(AppWidgetManager.getInstance(context))
                val id = manager.createWidget(provider, android.R.layout.simple_list_item_1)
                // Some providers draw from a coroutine; give them up to two seconds.
                repeat(100) { if (texts(manager.getViewFor(id)).isEmpty()) { Thread.sleep(20); idle() } }
                "widget $id: " + texts(manager.getViewFor(id)).joinToString(" | ")
            }
            "open" -> {
                controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(word)))
                idle()
                "intent handed to the activity"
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
                controller = Robolectric.buildActivity(FinchActivity::class.java).setup()
                "activity restarted"
            }
            "alarms" -> shadowOf(alarmManager()).scheduledAlarms.joinToString("\n") { "alarm at ${it.triggerAtTime}" }.ifEmpty { "no alarms" }
            "notifications" -> shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.joinToString("\n") {
                "${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}"
            }.ifEmpty { "no notifications" }
            "file" -> File(context.filesDir, word).readText()
            "prefs" -> context.getSharedPreferences(word, Context.MODE_PRIVATE).all.toSortedMap().toString()
            else -> "unknown command"
        }
    }

    private fun send(channel: String, codec: MessageCodec<Any?>, message: Any?): Any? {
        var reply: Any? = NO_REPLY
        BasicMessageChannel(controller.get().flutterEngine!!.dartExecutor.binaryMessenger, channel, codec).send(message) { reply = it }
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
        dartExecutor().send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args))) { bytes ->
            val text = bytes?.let { envelope(it) } ?: "not implemented"
            if (waiting) println("reply on $channel: $text") else answer = text
        }
        repeat(50) { if (answer == null) { idle(); Thread.sleep(10) } }
        waiting = answer == null
        return answer ?: "waiting for the reply"
    }

    private fun envelope(bytes: ByteBuffer?): String =
        runCatching { show(StandardMethodCodec.INSTANCE.decodeEnvelope(bytes!!)) }.getOrElse { "error ${(it as? FlutterException)?.code}: ${it.message}" }

    private fun dartExecutor() = controller.get().flutterEngine!!.dartExecutor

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
        else -> reply.toString()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        is ImageView -> listOfNotNull(view.drawable?.let { "image ${it.intrinsicWidth}x${it.intrinsicHeight}" })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun alarmManager() = context.getSystemService(AlarmManager::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        val NO_REPLY = Any()
    }
}
