/*
 * Compares values by content and packs results or exceptions into the list shapes sent back over a
 * channel.
 */
package app.pigeon

import android.util.Log

internal object PigeonUtils {
  /**
   * Primitive arrays compare by contents, object arrays and lists element by element through
   * recursion, and maps by size, key presence and a recursive value match. For example, lists [1,
   * [2]] and [1, [2]] are equal even though their inner lists are distinct objects. Anything else
   * falls back to ==.
   */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a is ByteArray && b is ByteArray) {
      return a.contentEquals(b)
    }
    if (a is IntArray && b is IntArray) {
      return a.contentEquals(b)
    }
    if (a is LongArray && b is LongArray) {
      return a.contentEquals(b)
    }
    if (a is DoubleArray && b is DoubleArray) {
      return a.contentEquals(b)
    }
    if (a is Array<*> && b is Array<*>) {
      return a.size == b.size &&
        a.indices.all{ deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size &&
        a.indices.all{ deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all {
        (b as Map<Any?, Any?>).containsKey(it.key) &&
          deepEquals(it.value, b[it.key])
      }
    }
    return a == b
  }

  fun wrapError(exception: Throwable): List<Any?> {
    if (exception is PigeonError) {
      return listOf(
        exception.code,
        exception.message,
        exception.details
      )
    }
    return listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  /** The error a Dart-side call reports when nothing answers on its channel. */
  fun createConnectionError(channelName: String): PigeonError {
    return PigeonError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
  }
}
