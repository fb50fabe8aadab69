/*
 * Binds the chat-preview notification scheduler to its Flutter message channels: one channel per
 * method, arguments as a list, the reply the result or a wrapped error once the callback fires. A
 * null api clears the handlers.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Both methods answer through their callback, so the channel reply is sent only when the callback
 * runs, not when the method returns.
 */
interface NotificationScheduler {
  fun scheduleNotification(slotId: String, title: String, body: String, avatarPngPath: String, delaySeconds: Long, callback: (Result<Boolean>) -> Unit)
  fun checkPermission(callback: (Result<Boolean>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy { PigeonMessageCodec() }

    // A non-empty suffix is appended after a dot. For example, "b" gives
    // "...NotificationScheduler.checkPermission.b"; an empty suffix leaves the base names.
    fun setUp(binaryMessenger: BinaryMessenger, api: NotificationScheduler?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.NotificationScheduler.scheduleNotification$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Arguments are positional: slotId, title, body, avatarPngPath, then delaySeconds at
          // index 4.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Reading through Number accepts the delay whether it was decoded as an Integer or a
            // Long. For example, 30 decoded as an Integer becomes 30L.
            val delaySeconds = (args[4] as Number).toLong()
            // A failed Result is sent through wrapError. A successful one sends its Boolean
            // through wrapResult.
            api.scheduleNotification(args[0] as String, args[1] as String, args[2] as String, args[3] as String, delaySeconds) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              reply.reply(if (error != null) DeepEquals.wrapError(error) else DeepEquals.wrapResult(result.getOrNull()))
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.NotificationScheduler.checkPermission$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message body is ignored, because checkPermission takes no arguments.
          channel.setMessageHandler { _, reply ->
            api.checkPermission { result: Result<Boolean> ->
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
}
