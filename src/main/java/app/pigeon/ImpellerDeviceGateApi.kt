/*
 * Answers one Flutter message, requestedSkia, on a channel named from the method and an optional
 * suffix. The reply is a one-item list with the Boolean, or an error list if the call throws. A
 * null api passes null to setMessageHandler in place of a handler lambda.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Messages from Flutter asking whether Skia rendering was requested. */
interface ImpellerDeviceGateApi {
  /**
   * Called on each incoming requestedSkia message.
   */
  fun requestedSkia(): Boolean

  companion object {
    /** The codec used by ImpellerDeviceGateApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Only a Boolean crosses the channel, so a codec with no custom tags is enough.
      DefaultCodec()
    }
    /** Sets up an instance of `ImpellerDeviceGateApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: ImpellerDeviceGateApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.ImpellerDeviceGateApi.requestedSkia$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.requestedSkia())
            } catch (exception: Throwable) {
              // Errors here go through ThrowableWrapper, not AppSharedStoragePigeonUtils as in
              // AppSharedStorageApi.
              ThrowableWrapper.wrapError(exception)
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
