/*
 * Filters Android log calls against a single mutable minimum level, which defaults to INFO and can
 * be changed at runtime through setLevel.
 */
package com.evdarex.attribution

import android.util.Log

internal object AppLog {
    var minLevel: LogLevel = LogLevel.INFO

    fun setLevel(level: LogLevel) { minLevel = level }

    fun isLoggable(level: LogLevel): Boolean {
        // The check relies on LogLevel's declaration order: a level passes when its ordinal is at
        // least that of minLevel.
        return level.ordinal >= minLevel.ordinal
    }

    fun debug(tag: String, msg: String) {
        if (isLoggable(LogLevel.DEBUG)) Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (isLoggable(LogLevel.INFO)) Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        if (isLoggable(LogLevel.WARN)) Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, throwable: Throwable? = null) {
        if (isLoggable(LogLevel.ERROR)) Log.e(tag, msg, throwable)
    }
}
