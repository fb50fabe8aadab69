/*
 * Exposes the native app-blocking operations to Flutter, giving each interface method its own
 * message channel named from a shared prefix, the method name and an optional suffix. setUp either
 * installs a handler on every channel for the given api or, when api is null, clears them all, so
 * it is the one switch for attaching and detaching an implementation. Methods that return a value
 * run inside try/catch and reply at once. Methods that take a callback reply only when the
 * implementation calls back, with the Result wrapped by AppBlockingResultWrapper.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Native app blocking API called from Flutter. */
interface AppBlockingApi {
  /**
   * Called once per getBlockingAvailability message; the returned status is the reply's payload,
   * and a throw is caught and sent as an error reply instead.
   */
  fun getBlockingAvailability(): PermissionStatus
  /** Request blocking permission/authorization. */
  fun requestBlockingAuthorization(callback: (Result<PermissionStatus>) -> Unit)
  /**
   * The handler replies with this Long as returned; nothing on this side checks range or sign, so
   * zero or negative totals reach Flutter unchanged.
   */
  fun getBlockedTodayTotal(): Long
  /**
   * Receives the request that codec decoded from the first message argument; the Boolean result is
   * replied without change.
   */
  fun startBlocking(request: AppBlockingSessionRequest): Boolean
  /**
   * Returns nothing, so a normal return produces a reply carrying only null, while a throw
   * produces an error reply.
   */
  fun stopBlocking()
  /**
   * The schedule argument is decoded by codec before this is called; the Boolean it returns is the
   * whole success payload.
   */
  fun setBlockingSchedule(schedule: BlockingSchedule): Boolean
  fun clearBlockingSchedule(id: String)
  /**
   * durationMs comes straight from the second message argument with no check, so zero, negative or
   * very large durations are passed on as sent.
   */
  fun pauseBlockingSchedule(id: String, durationMs: Long): Boolean
  fun resumeBlockingSchedule(id: String)
  /**
   * The reply is sent only when callback runs, so if it is never called Flutter receives no answer
   * for that message.
   */
  fun revokeBlockingAuthorization(callback: (Result<Boolean>) -> Unit)
  fun getAndroidBlockingPermissionStatus(): AndroidAppBlockingPermissionStatus
  fun openAndroidBlockingPermissionSettings(permission: AndroidAppBlockingPermission)
  /**
   * A failed Result passed to callback becomes an error reply; a success carries the Boolean.
   */
  fun presentAppPicker(callback: (Result<Boolean>) -> Unit)
  fun presentCategoryExpansionTest(callback: (Result<CategoryExpansionResult?>) -> Unit)
  fun getApplicationSelectionCount(): Long
  /**
   * The whole list travels as the single success value, so its elements must be encodable by
   * codec.
   */
  fun getAndroidBlockableApplications(callback: (Result<List<AndroidBlockableApplication>>) -> Unit)
  /**
   * packageNames is the first message argument, cast to List<String> without checking its
   * elements.
   */
  fun saveAndroidAllowedPackageNames(packageNames: List<String>, callback: (Result<Boolean>) -> Unit)
  companion object {
    private val codecLazy = lazy { AppBlockingCodec() }
    val codec: MessageCodec<Any?> get() = codecLazy.value
    /** Registers a handler for each channel, or clears them when [api] is null. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AppBlockingApi?, messageChannelSuffix: String = "") {
      // Example: suffix "work" turns every channel name into "...AppBlockingApi.<method>.work"; an
      // empty suffix leaves names bare rather than ending in a dot.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Every block follows the same pattern: build the channel, then install or clear its handler
      // depending on api.
      run {
        // The name must equal the one the Flutter side sends on, character for character,
        // including the suffix.
        val getBlockingAvailabilityChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.getBlockingAvailability$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is ignored because there are no arguments; catching Throwable means errors
          // as well as exceptions end up in the reply rather than escaping the handler.
          getBlockingAvailabilityChannel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.getBlockingAvailability())
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            // One reply per message, sent after the try/catch, whichever branch assigned wrapped.
            reply.reply(wrapped)
          }
        } else {
          // With a null api the handler is removed, so this object no longer serves this channel.
          getBlockingAvailabilityChannel.setMessageHandler(null)
        }
      }
      run {
        val requestBlockingAuthorizationChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.requestBlockingAuthorization$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // No try/catch here: the reply is deferred to the callback, so only failures delivered
          // through Result are wrapped, not an exception thrown by the call before it calls back.
          requestBlockingAuthorizationChannel.setMessageHandler { _, reply ->
            api.requestBlockingAuthorization { result: Result<PermissionStatus> ->
              val error = result.exceptionOrNull()
              // Failures are checked first; exceptionOrNull is null only for a successful Result.
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                // Reached only on success, so getOrNull yields the PermissionStatus passed to the
                // callback.
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          requestBlockingAuthorizationChannel.setMessageHandler(null)
        }
      }
      run {
        val getBlockedTodayTotalChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.getBlockedTodayTotal$separatedMessageChannelSuffix", codec)
        if (api != null) {
          getBlockedTodayTotalChannel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.getBlockedTodayTotal())
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          getBlockedTodayTotalChannel.setMessageHandler(null)
        }
      }
      run {
        val startBlockingChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.startBlocking$separatedMessageChannelSuffix", codec)
        if (api != null) {
          startBlockingChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The cast holds only if codec decoded the first argument as an
            // AppBlockingSessionRequest.
            val requestArg = args[0] as AppBlockingSessionRequest
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.startBlocking(requestArg))
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          startBlockingChannel.setMessageHandler(null)
        }
      }
      run {
        val stopBlockingChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.stopBlocking$separatedMessageChannelSuffix", codec)
        if (api != null) {
          stopBlockingChannel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              // The call runs first, then the null success reply is built; if stopBlocking throws,
              // wrapResult is skipped and the catch supplies the error reply.
              api.stopBlocking()
              wrapped = AppBlockingResultWrapper.wrapResult(null)
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          stopBlockingChannel.setMessageHandler(null)
        }
      }
      run {
        val setBlockingScheduleChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.setBlockingSchedule$separatedMessageChannelSuffix", codec)
        if (api != null) {
          setBlockingScheduleChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Same shape as startBlocking: one positional argument, cast before the try.
            val scheduleArg = args[0] as BlockingSchedule
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.setBlockingSchedule(scheduleArg))
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          setBlockingScheduleChannel.setMessageHandler(null)
        }
      }
      run {
        val clearBlockingScheduleChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.clearBlockingSchedule$separatedMessageChannelSuffix", codec)
        if (api != null) {
          clearBlockingScheduleChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The id is passed through unchecked; an empty or unknown id is left to
            // clearBlockingSchedule to handle.
            val idArg = args[0] as String
            var wrapped: List<Any?>
            try {
              api.clearBlockingSchedule(idArg)
              wrapped = AppBlockingResultWrapper.wrapResult(null)
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          clearBlockingScheduleChannel.setMessageHandler(null)
        }
      }
      run {
        val pauseBlockingScheduleChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.pauseBlockingSchedule$separatedMessageChannelSuffix", codec)
        if (api != null) {
          pauseBlockingScheduleChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments are positional: index 0 is the schedule id and index 1 the pause length in
            // milliseconds.
            val idArg = args[0] as String
            // The decoded value must already be a Long for this cast to pass.
            val durationMsArg = args[1] as Long
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.pauseBlockingSchedule(idArg, durationMsArg))
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          pauseBlockingScheduleChannel.setMessageHandler(null)
        }
      }
      run {
        val resumeBlockingScheduleChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.resumeBlockingSchedule$separatedMessageChannelSuffix", codec)
        if (api != null) {
          resumeBlockingScheduleChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // resumeBlockingSchedule returns nothing, so success replies with null just as
            // stopBlocking does.
            val idArg = args[0] as String
            var wrapped: List<Any?>
            try {
              api.resumeBlockingSchedule(idArg)
              wrapped = AppBlockingResultWrapper.wrapResult(null)
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          resumeBlockingScheduleChannel.setMessageHandler(null)
        }
      }
      run {
        val revokeBlockingAuthorizationChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.revokeBlockingAuthorization$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Deferred reply: nothing is sent until revokeBlockingAuthorization calls back.
          revokeBlockingAuthorizationChannel.setMessageHandler { _, reply ->
            api.revokeBlockingAuthorization { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          revokeBlockingAuthorizationChannel.setMessageHandler(null)
        }
      }
      run {
        val getAndroidBlockingPermissionStatusChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.getAndroidBlockingPermissionStatus$separatedMessageChannelSuffix", codec)
        if (api != null) {
          getAndroidBlockingPermissionStatusChannel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              // The returned status object goes out through codec, so codec must be able to encode
              // an AndroidAppBlockingPermissionStatus.
              wrapped = AppBlockingResultWrapper.wrapResult(api.getAndroidBlockingPermissionStatus())
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          getAndroidBlockingPermissionStatusChannel.setMessageHandler(null)
        }
      }
      run {
        val openAndroidBlockingPermissionSettingsChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.openAndroidBlockingPermissionSettings$separatedMessageChannelSuffix", codec)
        if (api != null) {
          openAndroidBlockingPermissionSettingsChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The cast requires codec to have decoded the first argument as an
            // AndroidAppBlockingPermission.
            val permissionArg = args[0] as AndroidAppBlockingPermission
            var wrapped: List<Any?>
            try {
              // Only a normal return matters to the reply, which then carries null.
              api.openAndroidBlockingPermissionSettings(permissionArg)
              wrapped = AppBlockingResultWrapper.wrapResult(null)
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          openAndroidBlockingPermissionSettingsChannel.setMessageHandler(null)
        }
      }
      run {
        val presentAppPickerChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.presentAppPicker$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The reply waits for the result delivered to the callback; a success carries the
          // Boolean.
          presentAppPickerChannel.setMessageHandler { _, reply ->
            api.presentAppPicker { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          presentAppPickerChannel.setMessageHandler(null)
        }
      }
      run {
        val presentCategoryExpansionTestChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.presentCategoryExpansionTest$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // A successful Result<CategoryExpansionResult> sends that object as the payload, so
          // codec must encode it.
          presentCategoryExpansionTestChannel.setMessageHandler { _, reply ->
            api.presentCategoryExpansionTest { result: Result<CategoryExpansionResult?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          presentCategoryExpansionTestChannel.setMessageHandler(null)
        }
      }
      run {
        val getApplicationSelectionCountChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.getApplicationSelectionCount$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The count is returned synchronously and replied as is; any Throwable becomes an error
          // reply.
          getApplicationSelectionCountChannel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              wrapped = AppBlockingResultWrapper.wrapResult(api.getApplicationSelectionCount())
            } catch (exception: Throwable) {
              wrapped = AppBlockingResultWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          getApplicationSelectionCountChannel.setMessageHandler(null)
        }
      }
      run {
        val getAndroidBlockableApplicationsChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.getAndroidBlockableApplications$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Deferred: the list reaches Flutter only when getAndroidBlockableApplications calls
          // back with a Result.
          getAndroidBlockableApplicationsChannel.setMessageHandler { _, reply ->
            api.getAndroidBlockableApplications { result: Result<List<AndroidBlockableApplication>> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          getAndroidBlockableApplicationsChannel.setMessageHandler(null)
        }
      }
      run {
        val saveAndroidAllowedPackageNamesChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.AppBlockingApi.saveAndroidAllowedPackageNames$separatedMessageChannelSuffix", codec)
        if (api != null) {
          saveAndroidAllowedPackageNamesChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Type erasure means this cast checks only that the value is a List; a non-String
            // element fails later, where it is read as a String.
            val packageNamesArg = args[0] as List<String>
            // The reply is sent from the callback, after saveAndroidAllowedPackageNames reports
            // success or failure.
            api.saveAndroidAllowedPackageNames(packageNamesArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(AppBlockingResultWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(AppBlockingResultWrapper.wrapResult(data))
              }
            }
          }
        } else {
          // Each run block clears its own channel, so with a null api none of these channels is
          // handled by this object.
          saveAndroidAllowedPackageNamesChannel.setMessageHandler(null)
        }
      }
    }
  }
}
