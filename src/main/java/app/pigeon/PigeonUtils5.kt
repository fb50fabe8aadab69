/*
 * Compares values passed across message channels by structure, and turns a thrown exception into a
 * three-entry error list of code, message and details.
 */
package app.pigeon

import android.util.Log

object PigeonUtils5 {
  fun deepEquals(value1: Any?, value2: Any?): Boolean {
    // Primitive arrays are compared by contents, because == on arrays compares identity.
    if (value1 is ByteArray && value2 is ByteArray) {
      return value1.contentEquals(value2)
    }
    if (value1 is IntArray && value2 is IntArray) {
      return value1.contentEquals(value2)
    }
    if (value1 is LongArray && value2 is LongArray) {
      return value1.contentEquals(value2)
    }
    if (value1 is DoubleArray && value2 is DoubleArray) {
      return value1.contentEquals(value2)
    }
    if (value1 is Array<*> && value2 is Array<*>) {
      if (value1.size != value2.size) {
        return false
      }
      // Elements are compared pairwise by recursion; e.g. listOf(byteArrayOf(1)) equals another
      // listOf(byteArrayOf(1)) because each element pair reaches the ByteArray branch.
      return value1.indices.all { deepEquals(value1[it], value2[it]) }
    }
    if (value1 is List<*> && value2 is List<*>) {
      if (value1.size != value2.size) {
        return false
      }
      return value1.indices.all { deepEquals(value1[it], value2[it]) }
    }
    if (value1 is Map<*, *> && value2 is Map<*, *>) {
      if (value1.size != value2.size) {
        return false
      }
      // With equal sizes, every key of value1 being present in value2 with a deeply equal value
      // means both maps hold the same keys.
      return value1.all {
        value2.containsKey(it.key) &&
          deepEquals(it.value, value2[it.key])
      }
    }
    return value1 == value2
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
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }

}
