/*
 * Shared helpers for the channels: deep equality for data-class lists, and turning a Throwable
 * into the three-item error list sent as a reply.
 */
package app.pigeon

import android.util.Log

internal object AppSharedStoragePigeonUtils {
  /**
   * Primitive arrays compare by content. Object arrays and lists compare size first, then each
   * item recursively. Anything else falls back to ==.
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
    // containsKey is checked so that a missing key is not taken as equal to a key mapped to null.
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all {
        (b as Map<Any?, Any?>).containsKey(it.key) &&
          deepEquals(it.value, b[it.key])
      }
    }
    return a == b
  }

  /**
   * A PigeonError gives its code, message and details. Any other throwable gives its class name,
   * its toString text, and its cause with the stack trace.
   */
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
}
