/*
 * Reads an optional string from a JSONObject and returns null when the key is absent or holds JSON
 * null. optStringValue only forwards to optStringValueOrNull.
 */
package app.widget

import org.json.JSONObject

fun JSONObject.optStringValue(name: String): String? = optStringValueOrNull(name)

fun JSONObject.optStringValueOrNull(name: String): String? =
  if (has(name) && !isNull(name)) optString(name) else null
