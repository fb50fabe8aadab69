/*
 * Hands a video path, an image path and a maximum width from Flutter to a native
 * writeFirstFrame implementation over one message channel. setUp decodes the three positional
 * arguments and calls writeFirstFrame with a callback. It then sends back the callback's Result
 * through ResultWrapper, so no reply goes out until the implementation calls back.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Native video frame API called from Flutter. */
interface VideoFrameApi {
  fun writeFirstFrame(videoPath: String, imagePath: String, maxWidth: Long, callback: (Result<Boolean>) -> Unit)
  companion object {
    // Built on the first read of codec and reused afterwards.
    private val codecLazy = lazy { VideoFrameCodec() }
    val codec: MessageCodec<Any?> get() = codecLazy.value
    /** Registers the channel handler, or clears it when [api] is null. */
    fun setUp(binaryMessenger: BinaryMessenger, api: VideoFrameApi?, messageChannelSuffix: String = "") {
      // Suffix "cam" yields "...writeFirstFrame.cam"; an empty suffix adds nothing.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val writeFirstFrameChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.VideoFrameApi.writeFirstFrame$separatedMessageChannelSuffix", codec)
        if (api != null) {
          writeFirstFrameChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val videoPathArg = args[0] as String
            val imagePathArg = args[1] as String
            // This cast needs the decoded width to already be a Long.
            val maxWidthArg = args[2] as Long
            api.writeFirstFrame(videoPathArg, imagePathArg, maxWidthArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(ResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          writeFirstFrameChannel.setMessageHandler(null)
        }
      }
    }
  }
}
