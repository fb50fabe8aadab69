/*
 * Host interface for a daily app badge with two operations, isAvailable and configure. setUp
 * registers one BasicMessageChannel for each operation under the fixed prefix, the method name and
 * an optional dot-separated suffix, using a lazily created PigeonMessageCodec. Passing null
 * for api clears both handlers instead. Replies go through PigeonErrorHelper: a failed Result is
 * sent with wrapError, and a successful one with wrapResult.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface DailyAppBadgeApi {
  fun isAvailable(callback: (Result<Any?>) -> Unit)
  /**
   * Any value passed on success is ignored, and the reply always carries null.
   */
  fun configure(enabled: Boolean, startMillis: Long, endMillis: Long, label: String, callback: (Result<Any?>) -> Unit)

  companion object {
    /** The codec used by DailyAppBadgeApi. */
    val codec: MessageCodec<Any?> by lazy {
      PigeonMessageCodec()
    }
    /** Sets up an instance of `DailyAppBadgeApi` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: DailyAppBadgeApi?, messageChannelSuffix: String = "") {
      // A suffix such as "a" becomes ".a" and is appended after the method name. An empty suffix
      // adds nothing.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.DailyAppBadgeApi.isAvailable$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.isAvailable{ result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonErrorHelper.wrapError(error))
              } else {
                // The success value must be a Boolean or null, otherwise this cast throws inside
                // the callback.
                val data = result.getOrNull() as Boolean?
                reply.reply(PigeonErrorHelper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.DailyAppBadgeApi.configure$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive in the order enabled, startMillis, endMillis, label. A short list,
            // a null or a wrong type throws before configure runs, and the two time values are
            // forwarded without any check of their order.
            val enabledArg = args[0] as Boolean
            val startMillisArg = args[1] as Long
            val endMillisArg = args[2] as Long
            val labelArg = args[3] as String
            api.configure(enabledArg, startMillisArg, endMillisArg, labelArg) { result: Result<Any?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonErrorHelper.wrapError(error))
              } else {
                reply.reply(PigeonErrorHelper.wrapResult(null))
              }
            }
          }
        } else {
          // A null api clears this channel's handler, so configure messages go unanswered by this
          // side.
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
