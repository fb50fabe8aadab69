/*
 * Binds the screen-security switch to its Flutter message channel: setEnabled runs synchronously
 * and replies with null, or with a wrapped error. A null api clears the handler.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface ScreenSecurityApi {
  fun setEnabled(enabled: Boolean)

  companion object {
    val codec: MessageCodec<Any?> by lazy { PigeonMessageCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: ScreenSecurityApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.ScreenSecurityApi.setEnabled$separatedMessageChannelSuffix", codec)
      if (api != null) {
        channel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          reply.reply(try { api.setEnabled(args[0] as Boolean); DeepEquals.wrapResult(null) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
        }
      } else {
        channel.setMessageHandler(null)
      }
    }
  }
}
