/*
 * Exposes two commands without arguments, watch and dispose, to Dart over Flutter message channels.
 * setUp binds one channel to each command, and both channels use the lazily created
 * PigeonMessageCodec. Each handler runs its command synchronously and replies with [null] on
 * success, or with the error list from ScreenshotDetectionPigeonUtils on failure. Passing a null
 * api clears both handlers.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Pigeon host API for starting and stopping screenshot detection. */
interface ScreenshotDetectionHostApi {
  fun watch()
  fun dispose()

  companion object {
    /** The codec used by ScreenshotDetectionHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      PigeonMessageCodec()
    }
    /** Sets up an instance of `ScreenshotDetectionHostApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: ScreenshotDetectionHostApi?, messageChannelSuffix: String = "") {
      // With a suffix of "a", the watch channel name ends in ".watch.a"; an empty suffix leaves
      // the name ending at ".watch".
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.ScreenshotDetectionHostApi.watch$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.watch()
              listOf(null)
            } catch (exception: Throwable) {
              ScreenshotDetectionPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // With a null api the handler is removed, so calling setUp again with null detaches an
          // earlier implementation from both channels.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.ScreenshotDetectionHostApi.dispose$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.dispose()
              listOf(null)
            } catch (exception: Throwable) {
              ScreenshotDetectionPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
