/*
 * Binds the launcher-icon API to its Flutter message channels: getIcon answers synchronously,
 * setIcon replies once its callback fires. Replies are the result or a wrapped error; a null api
 * clears the handlers.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface AppIconApi {
  fun getIcon(): String?
  fun setIcon(iconName: String?, callback: (Result<Unit>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy { PigeonMessageCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: AppIconApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AppIconApi.getIcon$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            reply.reply(try { DeepEquals.wrapResult(api.getIcon()) } catch (exception: Throwable) { DeepEquals.wrapError(exception) })
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AppIconApi.setIcon$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            api.setIcon(args[0] as String?) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              reply.reply(if (error != null) DeepEquals.wrapError(error) else DeepEquals.wrapResult(null))
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
