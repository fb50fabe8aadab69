/*
 * The focus-mode message API: Dart starts the flight's live update, shows one for a request it
 * built, or clears it. LiveUpdateRequest crosses the channel as its list form under tag 129.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * List order is startTime, endTime, title, finchLine, and fromList reads the same positions, so
 * toList and fromList must change together and must match the Dart side's order.
 */
data class LiveUpdateRequest(val startTime: Long, val endTime: Long, val title: String, val finchLine: String) {
  fun toList(): List<Any?> = listOf(startTime, endTime, title, finchLine)

  companion object {
    // Each entry is cast in place, so a list shorter than four throws IndexOutOfBoundsException
    // and a wrong entry type throws ClassCastException; nothing here substitutes defaults.
    fun fromList(list: List<Any?>): LiveUpdateRequest =
      LiveUpdateRequest(list[0] as Long, list[1] as Long, list[2] as String, list[3] as String)
  }
}

/**
 * Writing puts byte 129 before the request's list, and the list itself goes through the standard
 * list encoding. On read, a tag-129 payload that is not a list decodes to null rather than
 * failing.
 */
open class FocusModeCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
    129.toByte() -> (readValue(buffer) as? List<Any?>)?.let { LiveUpdateRequest.fromList(it) }
    else -> super.readValueOfType(type, buffer)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    if (value is LiveUpdateRequest) {
      stream.write(129)
      writeValue(stream, value.toList())
    } else {
      super.writeValue(stream, value)
    }
  }
}

interface FocusModeApi {
  fun startLiveUpdate(birdName: String, completionActionText: String, durationSeconds: Long): Boolean
  fun showRequest(request: LiveUpdateRequest)
  fun clearLiveNotification()

  companion object {
    val codec: MessageCodec<Any?> by lazy { FocusModeCodec() }

    // One channel per method, named "dev.flutter.pigeon.finch.FocusModeApi.<method>" plus "." and
    // the suffix when it is non-empty; for example, suffix "a" gives
    // "...FocusModeApi.showRequest.a". Calling setUp again replaces the handlers on those names.
    fun setUp(binaryMessenger: BinaryMessenger, api: FocusModeApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // A message that is not a list becomes an empty list, so the first args index throws. That
      // throw, like any Throwable from the api, is caught and sent back through wrapError;
      // otherwise the body's value goes through wrapResult.
      fun handle(method: String, body: (List<Any?>) -> Any?) {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.FocusModeApi.$method$separatedMessageChannelSuffix", codec)
        // Returning here means the handler lambdas below only exist when api is non-null, which is
        // what makes their api!! hold.
        if (api == null) return channel.setMessageHandler(null)
        channel.setMessageHandler { message, reply ->
          reply.reply(try { DeepEquals.wrapResult(body(message as? List<Any?> ?: emptyList())) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
        }
      }
      handle("startLiveUpdate") { args -> api!!.startLiveUpdate(args[0] as String, args[1] as String, args[2] as Long) }
      // let { null } turns the Unit result into null, so the reply is a wrapped null.
      handle("showRequest") { args -> api!!.showRequest(args[0] as LiveUpdateRequest).let { null } }
      handle("clearLiveNotification") { api!!.clearLiveNotification().let { null } }
    }
  }
}
