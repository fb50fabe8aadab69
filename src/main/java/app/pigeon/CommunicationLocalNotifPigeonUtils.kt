/*
 * Builds the list shapes that channel handlers reply with: [result] for success, or [code,
 * message, details] for an error.
 */
package app.pigeon

import android.util.Log

object CommunicationLocalNotifPigeonUtils {
  /**
   * Returns the List for a reply that wraps the provided exception.
   *
   * Use this when a host api is used as a callback handler and returns an error through
   * reply(wrapError(e)).
   */
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is PigeonError) {
      listOf(exception.code, exception.message, exception.details)
    } else {
      // An IllegalStateException("x") with no cause becomes ["IllegalStateException",
      // "java.lang.IllegalStateException: x", "Cause: null, Stacktrace: ..."].
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }
  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }
}
