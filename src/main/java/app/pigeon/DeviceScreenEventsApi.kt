/*
 * Sends shortest-side change notifications from the host across a message channel and reports the
 * outcome to a callback as a Result.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class DeviceScreenEventsApi(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = ""
) {
  companion object {
    val codec: MessageCodec<Any?> by lazy { BaseMessageCodec() }
  }
  fun onDeviceShortestSideChanged(shortestSide: Double, callback: (Any?) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.finch.DeviceScreenEventsApi.onDeviceShortestSideChanged$separatedMessageChannelSuffix"
    // A new channel object is made for each call, and only the name and codec tie it to the
    // receiver.
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(shortestSide)) {
      if (it is List<*>) {
        // A reply with more than one entry carries code, message and details of an error
        if (it.size > 1) {
          callback(Result.failure<Unit>(PigeonError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, such as a null reply, is reported as a connection error
        // naming this channel.
        callback(Result.failure<Unit>(PigeonUtils.createConnectionError(channelName)))
      }
    }
  }
}
