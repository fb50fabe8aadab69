/*
 * Binds the host-side streak widget renderer to one Flutter message channel: the argument is the
 * entry as JSON, the reply the PNG bytes or a wrapped error once the callback fires. A null api
 * clears the handler.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface WidgetRenderApi {
  fun setMessageHandler(entryJson: String, callback: (Result<ByteArray?>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy { PigeonMessageCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: WidgetRenderApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetRenderApi.setMessageHandler$separatedMessageChannelSuffix", codec)
      if (api != null) {
        channel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          api.setMessageHandler(args[0] as String) { result: Result<ByteArray?> ->
            val error = result.exceptionOrNull()
            reply.reply(if (error != null) DeepEquals.wrapError(error) else DeepEquals.wrapResult(result.getOrNull()))
          }
        }
      } else {
        channel.setMessageHandler(null)
      }
    }
  }
}
