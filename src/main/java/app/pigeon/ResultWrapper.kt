/*
 * Shapes channel replies: a success becomes a one-item list, and an error becomes code, message
 * and details, taken from PigeonError or built from the exception.
 */
package app.pigeon

import android.util.Log

object ResultWrapper {
  fun wrapResult(result: Any?): List<Any?> = listOf(result)
  fun wrapError(exception: Throwable): List<Any?> = when (exception) {
    is PigeonError -> listOf(exception.code, exception.message, exception.details)
    else -> listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
  }
}
