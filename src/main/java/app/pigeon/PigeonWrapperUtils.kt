/*
 * Matches IOSHapticsPigeonUtils in deepEquals and wrapError and adds wrapResult, so a success reply
 * is a one-element list and an error reply a three-element one.
 */
package app.pigeon

import android.util.Log

object PigeonWrapperUtils {
  fun deepEquals(a: Any?, b: Any?): Boolean {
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
      // containsKey is needed because b[key] is null both for a missing key and for a key mapped
      // to null. Without it, {"a": null} and {"b": null} would compare equal.
      return a.size == b.size &&
        a.all {
          (b as Map<Any?, Any?>).containsKey(it.key) &&
            deepEquals(it.value, b[it.key])
        }
    } else {
      return a == b
    }
  }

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

  /**
   * A null result still gives a one-element list, [null].
   */
  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }
}
