/*
 * Lets Flutter pass native code a full list of experiment assignments over one message channel.
 * setUp registers the handler, or removes it when api is null. The handler takes the list from the
 * first argument and passes it with a callback to replaceAssignments. The reply waits for that
 * callback and is built by ExperimentEquality from the Result.
 */
package app.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Native experiment assignments API called from Flutter. */
interface ExperimentAssignmentsApi {
  /** Replaces the stored assignments with [assignments]. */
  fun replaceAssignments(assignments: List<ExperimentAssignment>, callback: (Result<Boolean>) -> Unit)
  companion object {
    private val codecLazy = lazy { ExperimentAssignmentsCodec() }
    val codec: MessageCodec<Any?> get() = codecLazy.value
    /** Registers the channel handler, or clears it when [api] is null. */
    fun setUp(binaryMessenger: BinaryMessenger, api: ExperimentAssignmentsApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val replaceAssignmentsChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.finch.ExperimentAssignmentsApi.replaceAssignments$separatedMessageChannelSuffix", codec)
        if (api != null) {
          replaceAssignmentsChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Only the List type is checked at runtime; element types are erased, so a wrong
            // element shows up later, where it is used as an ExperimentAssignment.
            val assignmentsArg = args[0] as List<ExperimentAssignment>
            // No try/catch wraps this call, so only failures delivered through the callback's
            // Result become error replies.
            api.replaceAssignments(assignmentsArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ExperimentEquality.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(ExperimentEquality.wrapResult(data))
              }
            }
          }
        } else {
          replaceAssignmentsChannel.setMessageHandler(null)
        }
      }
    }
  }
}
