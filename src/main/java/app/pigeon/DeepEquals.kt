/*
 * Compares values by content rather than identity, recursing through arrays, lists and maps, and
 * packs either a result or a Throwable into a list.
 */
package app.pigeon

import android.util.Log

object DeepEquals {
  fun deepEquals(a: Any?, b: Any?): Boolean {
    // Primitive arrays use contentEquals because == on arrays compares references; two separate
    // byteArrayOf(1, 2) values give true here.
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
        a.indices.all {
          deepEquals(a[it], b[it])
        }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size &&
        a.indices.all {
          deepEquals(a[it], b[it])
        }
    }
    // The containsKey check keeps a missing key apart from a null value: mapOf(k to null) and
    // mapOf(j to null) have equal sizes, yet compare false here.
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size &&
        a.all {
          (b as Map<Any?, Any?>).containsKey(it.key) &&
          deepEquals(it.value, b[it.key])
        }
    }
    return a == b
  }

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

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }
}
