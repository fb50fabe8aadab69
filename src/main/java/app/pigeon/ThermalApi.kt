/*
 * Exposes a host query for the current thermal state over one message channel, and the returned
 * enum is encoded by ThermalStateCodec.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface ThermalApi {
  fun getThermalState(): ThermalState
  companion object {
    /**
     * The codec is built on first use and then shared by the channels of all later setUp calls.
     */
    val codec: MessageCodec<Any?> by lazy { ThermalStateCodec() }
    fun setUp(binaryMessenger: BinaryMessenger, api: ThermalApi?, messageChannelSuffix: String = "") {
      val channelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.ThermalApi.getThermalState$channelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getThermalState())
            } catch (exception: Throwable) {
              // Any Throwable from the api becomes an error list instead of escaping the handler.
              ErrorUtils.wrapError(exception)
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
