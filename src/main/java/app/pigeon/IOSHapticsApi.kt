/*
 * Registers host handlers for four haptics calls, each on its own channel named after the method
 * plus an optional suffix. Passing a null api clears all four handlers, so the same setUp call
 * both installs and removes them. Each handler unpacks positional arguments, calls the api and
 * replies with a one-element result list or an error list.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface IOSHapticsApi {
  fun supportsHaptics(): Boolean
  fun playPattern(id: Long, pattern: IOSHapticPattern): Boolean
  fun scheduleParameterCurve(id: Long, curve: IOSHapticParameterCurve): Boolean
  fun cancel(id: Long)
  companion object {
    // Created lazily once and shared by all four channels.
    val codec: MessageCodec<Any?> by lazy { ExtendedMessageCodec() }
    fun setUp(binaryMessenger: BinaryMessenger, api: IOSHapticsApi?, messageChannelSuffix: String = "") {
      val channelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHapticsApi.supportsHaptics$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // Replies [true] or [false], and an exception becomes the error list from
              // IOSHapticsPigeonUtils.wrapError instead.
              listOf(api.supportsHaptics())
            } catch (exception: Throwable) {
              IOSHapticsPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHapticsApi.playPattern$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // These casts run outside the try, so only exceptions thrown by the api call are
            // turned into an error reply.
            val idArg = args[0] as Long
            val patternArg = args[1] as IOSHapticPattern
            val wrapped: List<Any?> = try {
              listOf(api.playPattern(idArg, patternArg))
            } catch (exception: Throwable) {
              IOSHapticsPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        // Same shape as playPattern, with a curve in place of the pattern at index 1.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHapticsApi.scheduleParameterCurve$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val idArg = args[0] as Long
            val curveArg = args[1] as IOSHapticParameterCurve
            val wrapped: List<Any?> = try {
              listOf(api.scheduleParameterCurve(idArg, curveArg))
            } catch (exception: Throwable) {
              IOSHapticsPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHapticsApi.cancel$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val idArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.cancel(idArg)
              // cancel returns nothing, so success is signalled by a one-element list holding
              // null.
              listOf(null)
            } catch (exception: Throwable) {
              IOSHapticsPigeonUtils.wrapError(exception)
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
