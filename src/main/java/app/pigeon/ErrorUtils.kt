/*
 * Converts an exception into a three-entry error list: code, message and details for
 * PigeonError, otherwise the class name, string form, and cause with stack trace.
 */
package app.pigeon

import android.util.Log

object ErrorUtils {
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is PigeonError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }

}
