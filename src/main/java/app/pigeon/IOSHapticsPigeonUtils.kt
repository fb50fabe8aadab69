/*
 * Holds a structural equality check and an error-to-list converter. deepEquals compares primitive
 * arrays by content, and object arrays and lists element by element through itself. It compares
 * maps by size and per-key values, and anything else with ==.
 */
package app.pigeon

import android.util.Log

object IOSHapticsPigeonUtils {
  fun deepEquals(a: Any?, b: Any?): Boolean {
    // Example: listOf(byteArrayOf(1)) equals another listOf(byteArrayOf(1)) here, although == on
    // the two arrays is false; a ByteArray against an IntArray falls through to ==.
    if (a is ByteArray && b is ByteArray) {
      return a.contentEquals(b)
    } else if (a is IntArray && b is IntArray) {
      return a.contentEquals(b)
    } else if (a is LongArray && b is LongArray) {
      return a.contentEquals(b)
    } else if (a is DoubleArray && b is DoubleArray) {
      return a.contentEquals(b)
    } else if (a is Array<*> && b is Array<*>) {
      return a.size == b.size &&
        a.indices.all { deepEquals(a[it], b[it]) }
    } else if (a is List<*> && b is List<*>) {
      return a.size == b.size &&
        a.indices.all { deepEquals(a[it], b[it]) }
    } else if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size &&
        a.all {
          (b as Map<Any?, Any?>).containsKey(it.key) &&
            deepEquals(it.value, b[it.key])
        }
    } else {
      return a == b
    }
  }

  /**
   * Both branches give a three-element list. A PigeonError yields its code, message and details;
   * anything else yields its simple class name, its toString, and the cause with the stack trace.
   */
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
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
    }
  }
}
