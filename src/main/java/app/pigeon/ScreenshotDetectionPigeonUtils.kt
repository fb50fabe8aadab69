/*
 * Turns any thrown exception into a three-entry reply list of code, message and details.
 */
package app.pigeon

import android.util.Log

@Suppress("FunctionName")
object ScreenshotDetectionPigeonUtils {

  /**
   * Returns all of the variables of this error object. Suitable for usage as the result of a
   * PigeonApi call.
   */
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is PigeonError) {
      listOf(
        exception.code,
        exception.message,
        exception.details,
      )
    } else {
      // For a non-PigeonError, the code is the class's simple name and the message is toString().
      // The details are the cause plus the full stack trace.
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " +
            Log.getStackTraceString(exception),
      )
    }
  }
}
