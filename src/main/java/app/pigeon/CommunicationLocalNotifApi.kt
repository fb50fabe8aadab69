/*
 * Connects Dart calls on Flutter message channels to a Kotlin implementation of local notification
 * scheduling. setUp registers one BasicMessageChannel for each of the four interface methods, and
 * all four share the lazily built codec. Incoming messages are positional argument lists that each
 * handler unpacks before calling the api. Results go back as a one-element list on success or a
 * three-element error list built by CommunicationLocalNotifPigeonUtils. Calling setUp with a null
 * api removes all four handlers.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface CommunicationLocalNotifApi {
  fun removeMalformedPendingNotifications(callback: (Result<Boolean>) -> Unit)
  /**
   * The handler reads these arguments from the incoming list by position, indices 0 to 8 in this
   * order, so the Dart side must send them in the same order; only tag may be null.
   */
  fun schedule(id: Long, title: String, body: String, avatarPngPath: String, atMs: Long, payload: String, tag: String?, androidChannelId: String, androidChannelName: String, callback: (Result<Boolean>) -> Unit)
  fun cancel(id: Long)
  fun cancelAll()

  companion object {
    /** The codec used by CommunicationLocalNotifApi. */
    val codec: MessageCodec<Any?> by lazy {
      CommunicationLocalNotifPigeonCodec()
    }
    /** Sets up an instance of `CommunicationLocalNotifApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: CommunicationLocalNotifApi?, messageChannelSuffix: String = "") {
      // With a suffix of "work", the cancel channel name ends in ".cancel.work"; an empty suffix
      // adds nothing, so the name ends at the method name with no trailing dot.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.removeMalformedPendingNotifications$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The reply is sent only from inside the callback, so an implementation that never
          // invokes it leaves the Dart call waiting; a failure must be passed as a failed Result.
          channel.setMessageHandler { _, reply ->
            api.removeMalformedPendingNotifications() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(CommunicationLocalNotifPigeonUtils.wrapError(error))
              } else {
                // A success carrying a null value still produces [null], which has the same shape
                // as a void success.
                val data = result.getOrNull()
                reply.reply(CommunicationLocalNotifPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          // Removing the handler here, and in the other three blocks, detaches any earlier api, so
          // messages on that channel are no longer handled.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.schedule$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val idArg = args[0] as Long
            val titleArg = args[1] as String
            val bodyArg = args[2] as String
            val avatarPngPathArg = args[3] as String
            val atMsArg = args[4] as Long
            val payloadArg = args[5] as String
            val tagArg = args[6] as String?
            val androidChannelIdArg = args[7] as String
            val androidChannelNameArg = args[8] as String
            api.schedule(idArg, titleArg, bodyArg, avatarPngPathArg, atMsArg, payloadArg, tagArg, androidChannelIdArg, androidChannelNameArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(CommunicationLocalNotifPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(CommunicationLocalNotifPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.cancel$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val idArg = args[0] as Long
            // cancel returns synchronously, so any exception it throws is caught here and returned
            // as the three-element error list; success replies with [null].
            val wrapped: List<Any?> = try {
              api.cancel(idArg)
              listOf(null)
            } catch (exception: Throwable) {
              CommunicationLocalNotifPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CommunicationLocalNotifApi.cancelAll$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message body is ignored because cancelAll takes no arguments.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.cancelAll()
              listOf(null)
            } catch (exception: Throwable) {
              CommunicationLocalNotifPigeonUtils.wrapError(exception)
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
