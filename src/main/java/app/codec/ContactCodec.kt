/*
 * Reads a contact map as it arrives from the channel: keys that are not strings are dropped, and
 * each list keeps only its non-blank strings, so Contact.fromMap reads plain typed values.
 */
package app.codec

object ContactCodec {
    fun fromMap(map: Map<*, *>): Map<String, Any?> = map.entries
        .filter { it.key is String }
        .associate { (key, value) ->
            key as String to when (value) {
                is List<*> -> value.filterIsInstance<String>().filter { it.isNotBlank() }
                else -> value
            }
        }
}
