/*
 * Binds the open-files query to its Flutter message channel. openFiles answers synchronously with
 * a snapshot, which travels under type tag 129 as its list form, or null; errors come back
 * wrapped. A null api clears the handler.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class OpenFilesCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
    if (type == 129.toByte()) (readValue(buffer) as? List<Any?>)?.let { OpenFilesSnapshot.fromList(it) }
    else super.readValueOfType(type, buffer)

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    if (value is OpenFilesSnapshot) {
      stream.write(129)
      writeValue(stream, value.toList())
    } else {
      super.writeValue(stream, value)
    }
  }
}

interface OpenFilesHostApi {
  fun openFiles(): OpenFilesSnapshot?

  companion object {
    val codec: MessageCodec<Any?> by lazy { OpenFilesCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: OpenFilesHostApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.OpenFilesHostApi.openFiles$separatedMessageChannelSuffix", codec)
      if (api != null) {
        channel.setMessageHandler { _, reply ->
          reply.reply(try { DeepEquals.wrapResult(api.openFiles()) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
        }
      } else {
        channel.setMessageHandler(null)
      }
    }
  }
}
