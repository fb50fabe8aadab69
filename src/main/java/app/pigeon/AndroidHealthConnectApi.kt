/*
 * The Health Connect message API: its enums (sent by HealthDataCodec as their index) and the
 * interface whose setUp gives each method its channel and replies with the handler's result, or
 * with the error wrapped by DeepEquals.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

enum class AndroidHealthConnectSdkStatus(val index: Int) {
  SDK_UNAVAILABLE(0);

  companion object {
    fun ofRaw(raw: Int): AndroidHealthConnectSdkStatus? = values().firstOrNull { it.index == raw }
  }
}

enum class AndroidHealthConnectPermission(val index: Int) {
  READ_STEPS(0),
  READ_ACTIVE_CALORIES_BURNED(1),
  READ_EXERCISE(2),
  READ_SLEEP(3),
  READ_VO2MAX(4);

  companion object {
    fun ofRaw(raw: Int): AndroidHealthConnectPermission? = values().firstOrNull { it.index == raw }
  }
}

/** One value per total that AndroidHealthConnectAggregationResult carries. */
enum class AndroidHealthConnectAggregateMetric(val index: Int) {
  STEPS_COUNT_TOTAL(0),
  ACTIVE_CALORIES_BURNED_ACTIVE_CALORIES_TOTAL(1),
  EXERCISE_SESSION_EXERCISE_DURATION_TOTAL(2);

  companion object {
    fun ofRaw(raw: Int): AndroidHealthConnectAggregateMetric? = values().firstOrNull { it.index == raw }
  }
}

interface AndroidHealthConnectApi {
  fun requestPermissions(permissions: List<String>, callback: (Result<List<String>>) -> Unit)
  fun revokeAllPermissions(callback: (Result<Unit>) -> Unit)
  fun getSdkStatus(): AndroidHealthConnectSdkStatus
  fun openHealthSettings(callback: (Result<Unit>) -> Unit)
  fun readRecordsForSleepSession(request: AndroidHealthConnectReadRecordsRequest, callback: (Result<Any>) -> Unit)
  fun readRecordsForVo2Max(request: AndroidHealthConnectReadRecordsRequest, callback: (Result<Any>) -> Unit)
  fun clearAskedPermissions()
  fun aggregateGroupByPeriod(request: AndroidHealthConnectAggregateGroupByPeriodRequest, callback: (Result<Any>) -> Unit)
  fun getAskedPermissions(): List<AndroidHealthConnectPermission>
  fun getGrantedPermissions(callback: (Result<List<AndroidHealthConnectPermission>>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy { HealthDataCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, api: AndroidHealthConnectApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Registers one method: body gets the decoded arguments and a function that sends the reply.
      fun handle(method: String, body: (List<Any?>, (List<Any?>) -> Unit) -> Unit) {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.finch.AndroidHealthConnectApi.$method$separatedMessageChannelSuffix", codec)
        if (api == null) return channel.setMessageHandler(null)
        channel.setMessageHandler { message, reply ->
          try {
            body(message as? List<Any?> ?: emptyList()) { reply.reply(it) }
          } catch (exception: Throwable) {
            reply.reply(DeepEquals.wrapError(exception))
          }
        }
      }
      // A Unit result is sent as null, as a void method's reply.
      fun <T> replyWith(send: (List<Any?>) -> Unit): (Result<T>) -> Unit = { result ->
        result.fold({ send(DeepEquals.wrapResult(if (it == Unit) null else it)) }, { send(DeepEquals.wrapError(it)) })
      }
      handle("requestPermissions") { args, send -> api!!.requestPermissions(args[0] as List<String>, replyWith(send)) }
      handle("revokeAllPermissions") { _, send -> api!!.revokeAllPermissions(replyWith(send)) }
      handle("getSdkStatus") { _, send -> send(DeepEquals.wrapResult(api!!.getSdkStatus())) }
      handle("openHealthSettings") { _, send -> api!!.openHealthSettings(replyWith(send)) }
      handle("readRecordsForSleepSession") { args, send ->
        api!!.readRecordsForSleepSession(args[0] as AndroidHealthConnectReadRecordsRequest, replyWith(send))
      }
      handle("readRecordsForVo2Max") { args, send ->
        api!!.readRecordsForVo2Max(args[0] as AndroidHealthConnectReadRecordsRequest, replyWith(send))
      }
      handle("clearAskedPermissions") { _, send ->
        api!!.clearAskedPermissions()
        send(DeepEquals.wrapResult(null))
      }
      handle("aggregateGroupByPeriod") { args, send ->
        api!!.aggregateGroupByPeriod(args[0] as AndroidHealthConnectAggregateGroupByPeriodRequest, replyWith(send))
      }
      handle("getAskedPermissions") { _, send -> send(DeepEquals.wrapResult(api!!.getAskedPermissions())) }
      handle("getGrantedPermissions") { _, send -> api!!.getGrantedPermissions(replyWith(send)) }
    }
  }
}
