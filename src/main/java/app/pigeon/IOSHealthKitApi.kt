/*
 * Connects each IOSHealthKitApi method to its own BasicMessageChannel so that Flutter can call a
 * platform-side implementation. setUp builds one channel per method, naming it from a fixed
 * prefix, the method name and an optional suffix, and all of these channels share one lazily
 * created codec. Each handler casts the incoming message to a positional argument list, calls the
 * api, and replies with a list built by PigeonUtils. Only isHealthDataAvailable answers
 * synchronously; the other handlers reply when the api invokes its callback. Calling setUp again
 * on the same messenger replaces the handlers for those channel names.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
@Suppress("UNCHECKED_CAST")
interface IOSHealthKitApi {
  /**
   * This is the only synchronous method. Its return value becomes the reply directly, and anything
   * it throws is turned into an error reply by the try block in setUp.
   */
  fun isHealthDataAvailable(): Boolean
  /**
   * No reply reaches Flutter until the implementation invokes callback. A failure is sent through
   * PigeonUtils.wrapError, and a success value through PigeonUtils.wrapResult.
   */
  fun getRequestStatusForAuthorization(types: List<IOSHKObjectType>, callback: (Result<ExerciseTypeEnum>) -> Unit)
  fun requestAuthorization(types: List<IOSHKObjectType>, callback: (Result<Unit>) -> Unit)
  fun executeHKSampleQueryForCategorySamples(query: SampleQuery, callback: (Result<List<Any?>>) -> Unit)
  fun executeHKSampleQueryForQuantitySamples(query: SampleQuery, unit: IOSHKUnit, callback: (Result<List<Any?>>) -> Unit)
  fun executeHKSampleQueryForWorkouts(query: SampleQuery, callback: (Result<List<Any?>>) -> Unit)
  /**
   * The two timestamps arrive as the third and fourth message elements, after query and unit.
   */
  fun executeHKStatisticsCollectionQuery(query: IOSHKStatisticsCollectionQuery, unit: IOSHKUnit, startDateTimestamp: Long, endDateTimestamp: Long, callback: (Result<List<Any?>>) -> Unit)
  fun openHealthApp(callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by IOSHealthKitApi. */
    val codec: MessageCodec<Any?> by lazy {
      // This is built on the first access to codec, and that same instance is then used by every
      // channel that setUp registers.
      HealthMessageCodec()
    }

    /** Registers [api] as the handler of every IOSHealthKitApi channel, or clears the handlers when it is null. */
    fun setUp(binaryMessenger: BinaryMessenger, api: IOSHealthKitApi?, messageChannelSuffix: String = "") {
      // Example: the suffix "beta" becomes ".beta", giving the channel name
      // "dev.flutter.pigeon.finch.IOSHealthKitApi.isHealthDataAvailable.beta"; with the default
      // suffix, the names end at the method name.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Each run block keeps its channel variable local to one method, so every method gets its
      // own channel name and handler.
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.isHealthDataAvailable$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is ignored because isHealthDataAvailable takes no arguments.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // A success reply is a one-element list holding the Boolean. Any Throwable is caught
              // and converted by PigeonUtils.wrapError, so it does not escape the handler.
              listOf(api.isHealthDataAvailable())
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.getRequestStatusForAuthorization$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive as a list in declaration order, so types is element 0.
            val typesArg = args[0] as List<IOSHKObjectType>
            api.getRequestStatusForAuthorization(typesArg) { result: Result<ExerciseTypeEnum> ->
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.requestAuthorization$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val typesArg = args[0] as List<IOSHKObjectType>
            api.requestAuthorization(typesArg) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                // Unit carries no data, so a successful authorization request is reported as a
                // wrapped null.
                reply.reply(PigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.executeHKSampleQueryForCategorySamples$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The query is the only argument, at element 0.
            val queryArg = args[0] as SampleQuery
            api.executeHKSampleQueryForCategorySamples(queryArg) { result: Result<List<Any?>> ->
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.executeHKSampleQueryForQuantitySamples$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val queryArg = args[0] as SampleQuery
            // The unit follows the query at element 1.
            val unitArg = args[1] as IOSHKUnit
            api.executeHKSampleQueryForQuantitySamples(queryArg, unitArg) { result: Result<List<Any?>> ->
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.executeHKSampleQueryForWorkouts$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val queryArg = args[0] as SampleQuery
            // This uses the same reply pattern as the category-sample query; only the api method
            // called differs.
            api.executeHKSampleQueryForWorkouts(queryArg) { result: Result<List<Any?>> ->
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.executeHKStatisticsCollectionQuery$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val queryArg = args[0] as IOSHKStatisticsCollectionQuery
            val unitArg = args[1] as IOSHKUnit
            // Both timestamps are cast to Long from elements 2 and 3, in the same order the api
            // method takes them.
            val startDateTimestampArg = args[2] as Long
            val endDateTimestampArg = args[3] as Long
            api.executeHKStatisticsCollectionQuery(queryArg, unitArg, startDateTimestampArg, endDateTimestampArg) { result: Result<List<Any?>> ->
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.IOSHealthKitApi.openHealthApp$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is ignored. The reply is sent only when openHealthApp invokes its callback
          // with either a Boolean or a failure.
          channel.setMessageHandler { _, reply ->
            api.openHealthApp { result: Result<Boolean> ->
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
    }
  }
}
