/*
 * Declares six Mood Log widget operations, each of which reports asynchronously by passing a
 * Result to its callback. setUp registers one BasicMessageChannel per operation on the given
 * messenger. Each name is a fixed prefix plus the method name plus an optional suffix, and all
 * channels share the lazily built codec. Each handler unpacks positional arguments from the
 * incoming list, calls the matching method, and replies with either
 * MessageEqualityHelper.wrapError or wrapResult. Passing null for api removes all six handlers
 * instead.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Host api implemented by Kotlin for Mood Log widget data access. */
interface CysaRioWidgetApi {
  /**
   * The success value is cast to Boolean? before it is wrapped, so succeeding with any other
   * non-null type throws inside the callback rather than replying.
   */
  fun updateDisplayData(data: CysaRioWidgetDisplayData, callback: (Result<Any?>) -> Unit)
  /**
   * The success value is cast to List<Any?>? and sent as is, so its elements must be types the
   * codec can write.
   */
  fun getPendingLogs(callback: (Result<Any?>) -> Unit)
  fun acknowledgePendingLogs(reflectedIds: List<String>, callback: (Result<Any?>) -> Unit)
  fun getPendingUndoEvents(callback: (Result<Any?>) -> Unit)
  fun acknowledgeUndoEvents(ids: List<String>, callback: (Result<Any?>) -> Unit)
  fun clearPendingLogsForDebug(callback: (Result<Any?>) -> Unit)

  companion object {
    /** The codec used by CysaRioWidgetApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Created on first access to codec and then shared by every channel registered in setUp. It
      // has to decode CysaRioWidgetDisplayData, which updateDisplayData receives as args[0].
      CysaRioMessageCodec()
    }
    /** Sets up an instance of `CysaRioWidgetApi` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: CysaRioWidgetApi?, messageChannelSuffix: String = "") {
      // For example, a suffix of "main" gives ".main", so the channel becomes
      // "...updateDisplayData.main". An empty suffix leaves the name unchanged, so the Dart side
      // must use the same suffix.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.updateDisplayData$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is the argument list. args[0] must already be a decoded
          // CysaRioWidgetDisplayData, otherwise the cast throws before the api is called.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val dataArg = args[0] as CysaRioWidgetDisplayData
            api.updateDisplayData(dataArg) { result: Result<Any?> ->
              val error = result.exceptionOrNull()
              // A failed Result is sent as a wrapped error. Otherwise its value is cast and sent
              // as a wrapped result, so each call produces exactly one reply.
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as Boolean?
                reply.reply(MessageEqualityHelper.wrapResult(data))
              }
            }
          }
        } else {
          // With no api, the handler on this channel name is cleared, so earlier registrations
          // stop receiving messages.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.getPendingLogs$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // This operation takes no arguments, so the incoming message is ignored.
          channel.setMessageHandler { _, reply ->
            api.getPendingLogs{ result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as List<Any?>?
                reply.reply(MessageEqualityHelper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.acknowledgePendingLogs$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Only the outer list type is checked here. A non-String element passes this cast and
            // fails only when the implementation reads it.
            val reflectedIdsArg = args[0] as List<String>
            api.acknowledgePendingLogs(reflectedIdsArg) { result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as Boolean?
                reply.reply(MessageEqualityHelper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.getPendingUndoEvents$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Same shape as getPendingLogs: no arguments, and a list or null comes back on success.
          channel.setMessageHandler { _, reply ->
            api.getPendingUndoEvents{ result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as List<Any?>?
                reply.reply(MessageEqualityHelper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.acknowledgeUndoEvents$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The ids come from args[0] with the same unchecked element cast as the reflectedIds
            // list above.
            val idsArg = args[0] as List<String>
            api.acknowledgeUndoEvents(idsArg) { result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as Boolean?
                reply.reply(MessageEqualityHelper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        // Registered whenever api is non-null, in the same way as the other five channels.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.CysaRioWidgetApi.clearPendingLogsForDebug$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.clearPendingLogsForDebug{ result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageEqualityHelper.wrapError(error))
              } else {
                val data = result.getOrNull() as Boolean?
                reply.reply(MessageEqualityHelper.wrapResult(data))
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
