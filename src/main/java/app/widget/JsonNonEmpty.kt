/*
 * Works like optStringValue but also turns an empty string into null, so callers get either null or
 * a string with at least one character.
 */
package app.widget

import org.json.JSONObject

fun JSONObject.optNonEmptyString(name: String): String? = optNonEmptyStringOrNull(name)

fun JSONObject.optNonEmptyStringOrNull(name: String): String? =
  if (has(name) && !isNull(name)) optString(name).ifEmpty { null } else null
