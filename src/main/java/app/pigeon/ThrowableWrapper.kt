/*
 * Turns a Throwable into a three-element list: a PigeonError's code, message and details, or else
 * the class name, toString text, and cause with stack trace.
 */
package app.pigeon

import android.util.Log

object ThrowableWrapper {
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is PigeonError) {
      listOf(
        exception.code,
        exception.message,
        exception.details,
      )
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception),
      )
    }
  }
}
