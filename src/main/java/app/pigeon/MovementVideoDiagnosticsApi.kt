/*
 * Exposes getDiagnostics over one message channel built with VideoDecoderMessageCodec, which is
 * created lazily on first use. setUp registers a handler that ignores the incoming message and
 * calls the api. It replies with the one-element wrapResult list on success or the three-element
 * wrapError list on failure.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface MovementVideoDiagnosticsApi {
  fun getDiagnostics(callback: (Result<MovementVideoDiagnostics?>) -> Unit)
  companion object {
    /** The codec used by MovementVideoDiagnosticsApi. */
    val codec: MessageCodec<Any?> by lazy {
      VideoDecoderMessageCodec()
    }
    /** Sets up an instance of `MovementVideoDiagnosticsApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: MovementVideoDiagnosticsApi?, messageChannelSuffix: String = "") {
      // A suffix of "beta" yields a channel name ending in "getDiagnostics.beta"; an empty suffix
      // adds nothing, not even the dot.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.MovementVideoDiagnosticsApi.getDiagnostics$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getDiagnostics() { result: Result<MovementVideoDiagnostics?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonWrapperUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonWrapperUtils.wrapResult(data))
              }
            }
          }
        } else {
          // With no api, setMessageHandler receives null instead of a handler.
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
