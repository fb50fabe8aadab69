/*
 * Turns null, blank or the literal "{gclid}" placeholder into null and returns any other value
 * unchanged.
 */
package com.evdarex.attribution

/**
 * Shared sanitization logic for attribution values.
 * Strips placeholder strings like "{gclid}" that indicate no actual value.
 */
object ValueSanitizer {

    fun sanitize(value: String?): String? {
        return when {
            value.isNullOrBlank() -> null
            value == "{gclid}" -> null
            else -> value
        }
    }
}
