/*
 * Prepares values for channel replies and compares nested data. errorToList turns a Throwable into
 * a three-item list, and wrap puts a result into a one-item list. deepEquals compares arrays,
 * lists and maps by content, recursing into their elements at any depth.
 */
package app.pigeon

import android.util.Log

object PendingAnalyticsPigeonUtils {
    fun errorToList(exception: Throwable): List<Any?> {
        return when (exception) {
            is PigeonError -> listOf(exception.code, exception.message, exception.details)
            else -> listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
        }
    }
    fun wrap(result: Any?): List<Any?> {
        return listOf(result)
    }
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
            if (a.size != b.size) {
                return false
            }
            return a.indices.all { deepEquals(a[it], b[it]) }
        }
        if (a is List<*> && b is List<*>) {
            if (a.size != b.size) {
                return false
            }
            return a.indices.all { deepEquals(a[it], b[it]) }
        }
        if (a is Map<*, *> && b is Map<*, *>) {
            if (a.size != b.size) {
                return false
            }
            return a.all {
                b.containsKey(it.key) && deepEquals(it.value, b[it.key])
            }
        }
        // Remaining cases fall back to ==, so two nulls give true and a List against an Array
        // gives false.
        return a == b
    }

}
