/*
 * Answers two Flutter messages, the app group path and draining the missing bird-face image log, by
 * binding each one to its own named channel built on the given messenger with a shared codec. Each
 * handler calls the matching interface method and replies with a one-item list holding the result.
 * If the method throws, it replies with an error list instead. Passing a null api calls
 * setMessageHandler with null for both channels in place of handler lambdas.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Messages from Flutter for the app's shared storage. */
interface AppSharedStorageApi {
  /** Path of the app group. */
  fun getAppGroupPath(): String?
  /** Returns the entries of the missing bird-face image log. */
  fun drainMissingBirdFaceImageLog(): List<MissingBirdFaceImageLogEntry?>

  companion object {
    /** The codec used by AppSharedStorageApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Log entries are encoded under their own tag by this codec, so the list result of
      // drainMissingBirdFaceImageLog can be sent.
      AppSharedStorageApiCodec()
    }
    /** Sets up an instance of `AppSharedStorageApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AppSharedStorageApi?, messageChannelSuffix: String = "") {
      // For suffix "test", names end in ".test". An empty suffix adds nothing, so each name ends
      // at the method name.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AppSharedStorageApi.getAppGroupPath$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getAppGroupPath())
            } catch (exception: Throwable) {
              // The exception does not escape the handler. It becomes a three-item error list, so
              // the reply is either a one-item result or a three-item error.
              AppSharedStoragePigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AppSharedStorageApi.drainMissingBirdFaceImageLog$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.drainMissingBirdFaceImageLog())
            } catch (exception: Throwable) {
              AppSharedStoragePigeonUtils.wrapError(exception)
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
