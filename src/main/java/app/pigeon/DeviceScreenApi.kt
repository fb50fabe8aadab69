/*
 * Registers the host-side handler that answers a single shortest-side query over a message
 * channel, or removes it when no implementation is given.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface DeviceScreenApi {
  fun getDeviceShortestSide(): Double
  companion object {
    val codec: MessageCodec<Any?> by lazy { BaseMessageCodec() }
    fun setUp(binaryMessenger: BinaryMessenger, api: DeviceScreenApi?, messageChannelSuffix: String = "") {
      // A suffix such as "main" makes the channel name end in ".main", while an empty suffix adds
      // nothing.
      val channelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.DeviceScreenApi.getDeviceShortestSide$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // A success reply is a one-element list holding the Double result.
              listOf(api.getDeviceShortestSide())
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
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
