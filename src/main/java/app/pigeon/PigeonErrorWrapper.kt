/*
 * Builds channel reply lists: a result becomes [result], and an error becomes [code, message,
 * details].
 */
package app.pigeon

import android.util.Log

internal object PigeonErrorWrapper {
  fun wrapError(exception: Throwable): List<Any?> {
    if (exception is PigeonError) {
      return listOf(
        exception.code,
        exception.message,
        exception.details
      )
    }
    // Other exceptions put the class name, then toString, then the cause plus stack trace into
    // those three slots.
    return listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }
}
