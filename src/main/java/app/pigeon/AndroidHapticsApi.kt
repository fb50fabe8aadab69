/*
 * Android haptics over Flutter message channels: whether the device can play haptic primitives,
 * and playing a composition of primitive steps. Primitives travel under type tag 129 as their
 * index, steps under 130 as their list form. Replies are the result or a wrapped error; a null api
 * clears the handlers.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

enum class AndroidHapticPrimitive(val raw: Int) {
  CLICK(0),
  THUD(1),
  SPIN(2),
  QUICK_RISE(3),
  SLOW_RISE(4),
  QUICK_FALL(5),
  TICK(6),
  LOW_TICK(7);

  companion object {
    fun ofRaw(raw: Int): AndroidHapticPrimitive? = values().firstOrNull { it.raw == raw }
  }
}

open class AndroidHapticsCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
    129.toByte() -> (readValue(buffer) as Long?)?.let { AndroidHapticPrimitive.ofRaw(it.toInt()) }
    130.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AndroidHapticCompositionStep.fromList(it) }
    else -> super.readValueOfType(type, buffer)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is AndroidHapticPrimitive -> {
        stream.write(129)
        writeValue(stream, value.raw.toLong())
      }
      is AndroidHapticCompositionStep -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

interface AndroidHapticsApi {
  fun isCompositionSupported(): Boolean
  fun playComposition(steps: List<AndroidHapticCompositionStep>): Boolean

  companion object {
    val codec: MessageCodec<Any?> by lazy { AndroidHapticsCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: AndroidHapticsApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AndroidHapticsApi.isCompositionSupported$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            reply.reply(try { DeepEquals.wrapResult(api.isCompositionSupported()) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AndroidHapticsApi.playComposition$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            reply.reply(try { DeepEquals.wrapResult(api.playComposition(args[0] as List<AndroidHapticCompositionStep>)) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
