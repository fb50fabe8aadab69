/*
 * Binds a host-side PNG renderer to one Flutter message channel. setUp registers a handler that
 * reads the entry JSON from the incoming argument list, calls renderEntryPng, and replies with a
 * wrapped result or a wrapped error once the callback fires. Passing a null api clears the handler
 * instead.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface PetWidgetRenderApi {
  /** Renders the entry described by [entryJson] as PNG bytes and hands them to [callback]. */
  fun renderEntryPng(entryJson: String, callback: (Result<ByteArray?>) -> Unit)
  companion object {
    /** The codec used by PetWidgetRenderApi. */
    val codec: MessageCodec<Any?> by lazy {
      PigeonMessageCodec()
    }
    /**Sets up an instance of `PetWidgetRenderApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: PetWidgetRenderApi?, messageChannelSuffix: String = "") {
      // With suffix "a" the channel name ends in ".a", while an empty suffix adds nothing, so the
      // base name is used.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.PetWidgetRenderApi.renderEntryPng$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val entryJsonArg = args[0] as String
            // The reply is sent only inside this callback, so the renderer may answer after the
            // handler has returned.
            api.renderEntryPng(entryJsonArg) { result: Result<ByteArray?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonErrorWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonErrorWrapper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
