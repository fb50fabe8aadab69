/*
 * Declares three callback-style operations on pending events and binds each one to a name built
 * from a fixed prefix, the method name and an optional suffix. setUp creates a BasicMessageChannel
 * for each name, always with the same lazily built PendingAnalyticsCodec. When an api is given,
 * each lambda casts the incoming message, calls the matching method, and passes reply.reply either
 * PendingAnalyticsPigeonUtils.errorToList of the failure or PendingAnalyticsPigeonUtils.wrap of the
 * value. A null api passes null to setMessageHandler for all three names.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface PendingAnalyticsEventsApi {
  fun enqueue(event: PendingAnalyticsEvent, callback: (Result<Boolean>) -> Unit)

  fun getPendingEvents(callback: (Result<List<PendingAnalyticsEvent>?>) -> Unit)

  fun acknowledgeEvents(eventIds: List<String>, callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by PendingAnalyticsEventsApi. */
    val codec: MessageCodec<Any?> by lazy {
      PendingAnalyticsCodec()
    }

    /** Sets up an instance of `PendingAnalyticsEventsApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: PendingAnalyticsEventsApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves the names unchanged, while a suffix of x appends .x to each of the
      // three names.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.PendingAnalyticsEventsApi.enqueue$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The message must be a list whose first element is a PendingAnalyticsEvent; any other
            // shape makes these casts throw.
            val eventArg = args[0] as PendingAnalyticsEvent
            api.enqueue(eventArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PendingAnalyticsPigeonUtils.errorToList(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PendingAnalyticsPigeonUtils.wrap(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.PendingAnalyticsEventsApi.getPendingEvents$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // getPendingEvents takes no arguments, so the incoming message is ignored.
          channel.setMessageHandler { _, reply ->
            api.getPendingEvents { result: Result<List<PendingAnalyticsEvent>?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PendingAnalyticsPigeonUtils.errorToList(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PendingAnalyticsPigeonUtils.wrap(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.PendingAnalyticsEventsApi.acknowledgeEvents$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The generic cast is unchecked at run time, so the element types of the list are not
            // verified here.
            val eventIdsArg = args[0] as List<String>
            api.acknowledgeEvents(eventIdsArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PendingAnalyticsPigeonUtils.errorToList(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PendingAnalyticsPigeonUtils.wrap(data))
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
