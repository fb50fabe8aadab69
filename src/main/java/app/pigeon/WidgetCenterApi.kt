/*
 * Binds a native widget service to Flutter message channels. setUp registers one channel per
 * interface method, and each channel name joins a fixed prefix, the method name and an optional
 * suffix. All channels share the lazily built codec. The five has-checks and
 * getNativeWidgetInstallStates reply asynchronously once their callback fires, while
 * requestPinWidget, isWidgetPinningSupported and the three setters run synchronously inside the
 * handler. Every reply is a list, either a one-item success list or the list from
 * PigeonUtils.wrapError, and passing a null api clears every handler.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * For the first six methods, each invocation of the callback sends one reply on the matching
 * channel.
 */
interface WidgetCenterApi {
  fun hasHomeWidgetEnabled(callback: (Result<Boolean>) -> Unit)
  fun hasStreakWidgetEnabled(callback: (Result<Boolean>) -> Unit)
  fun hasGuidedExperienceWidgetEnabled(callback: (Result<Boolean>) -> Unit)
  fun hasCysaRioWidgetEnabled(callback: (Result<Boolean>) -> Unit)
  fun hasGoalWidgetEnabled(callback: (Result<Boolean>) -> Unit)
  fun getNativeWidgetInstallStates(callback: (Result<NativeWidgetInstallStates>) -> Unit)
  /**
   * Returns directly, and the handler places the Boolean in a one-item reply list.
   */
  fun requestPinWidget(target: String): Boolean
  fun isWidgetPinningSupported(): Boolean
  fun setStreakWidgetEnabled(enabled: Boolean)
  /**
   * Both flags come from the message, with enabled at index 0 and largeLayout at index 1.
   */
  fun setCysaRioWidgetEnabled(enabled: Boolean, largeLayout: Boolean)
  fun setGoalWidgetEnabled(enabled: Boolean)
  companion object {
    // Created on first access and shared by every channel set up below, so custom types decode the
    // same way on all of them.
    val codec: MessageCodec<Any?> by lazy { WidgetCenterCodec() }


    /** Sets up an instance of `WidgetCenterApi` to handle messages from the `BinaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: WidgetCenterApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves names unchanged. A suffix such as "b" becomes ".b", so a name ends
      // in hasHomeWidgetEnabled.b, and channels with different suffixes don't collide.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
      run {
        // This name must match the one the Dart side sends on, character for character, or its
        // messages never reach this handler.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.hasHomeWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The incoming message is ignored because this method takes no arguments, and the reply
          // waits until the api invokes the callback.
          channel.setMessageHandler { _, reply ->
            api.hasHomeWidgetEnabled() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              // A failed Result is sent through PigeonUtils.wrapError, and a successful one sends
              // its value through PigeonUtils.wrapResult.
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          // A null api unregisters the handler for this channel, replacing any handler set by an
          // earlier setUp call.
          channel.setMessageHandler(null)
        }
      }
      run {
        // Uses the same deferred-reply pattern as hasHomeWidgetEnabled, on its own channel.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.hasStreakWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.hasStreakWidgetEnabled() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.hasGuidedExperienceWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.hasGuidedExperienceWidgetEnabled() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.hasCysaRioWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.hasCysaRioWidgetEnabled() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.hasGoalWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.hasGoalWidgetEnabled() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        // The result is a NativeWidgetInstallStates object, which the shared codec encodes under
        // its own tag byte.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.getNativeWidgetInstallStates$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getNativeWidgetInstallStates() { result: Result<NativeWidgetInstallStates> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.requestPinWidget$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is a list of arguments, and the target string is read from index 0.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val targetArg = args[0] as String
            // Any Throwable thrown by requestPinWidget is caught and sent as an error list instead
            // of a result.
            val wrapped: List<Any?> = try {
              listOf(api.requestPinWidget(targetArg))
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.isWidgetPinningSupported$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // No arguments are read, and the Boolean is returned synchronously and wrapped in a
          // one-item list.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.isWidgetPinningSupported())
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.setStreakWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The handler casts the message to a list, so the Dart side must send its arguments as a
          // list.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val enabledArg = args[0] as Boolean
            val wrapped: List<Any?> = try {
              // The setter returns Unit, and let { null } swaps it for null, so a successful reply
              // is the list [null].
              listOf(api.setStreakWidgetEnabled(enabledArg).let { null })
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.setCysaRioWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val enabledArg = args[0] as Boolean
            // The second flag is passed as the largeLayout parameter.
            val largeLayoutArg = args[1] as Boolean
            val wrapped: List<Any?> = try {
              listOf(api.setCysaRioWidgetEnabled(enabledArg, largeLayoutArg).let { null })
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.WidgetCenterApi.setGoalWidgetEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Follows the same shape as the other setters: one Boolean at index 0 and a [null]
            // reply on success.
            val enabledArg = args[0] as Boolean
            val wrapped: List<Any?> = try {
              listOf(api.setGoalWidgetEnabled(enabledArg).let { null })
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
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
