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
    fun deepEquals(p0: Any?, p1: Any?): Boolean {
        if (p0 is ByteArray && p1 is ByteArray) {
            return p0.contentEquals(p1)
        }
        if (p0 is IntArray && p1 is IntArray) {
            return p0.contentEquals(p1)
        }
        if (p0 is LongArray && p1 is LongArray) {
            return p0.contentEquals(p1)
        }
        if (p0 is DoubleArray && p1 is DoubleArray) {
            return p0.contentEquals(p1)
        }
        if (p0 is Array<*> && p1 is Array<*>) {
            if (p0.size != p1.size) {
                return false
            }
            return p0.indices.all { deepEquals(p0[it], p1[it]) }
        }
        if (p0 is List<*> && p1 is List<*>) {
            if (p0.size != p1.size) {
                return false
            }
            return p0.indices.all { deepEquals(p0[it], p1[it]) }
        }
        if (p0 is Map<*, *> && p1 is Map<*, *>) {
            if (p0.size != p1.size) {
                return false
            }
            return p0.all {
                p1.containsKey(it.key) && deepEquals(it.value, p1[it.key])
            }
        }
        // Remaining cases fall back to ==, so two nulls give true and a List against an Array
        // gives false.
        return p0 == p1
    }

}
