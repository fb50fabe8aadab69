/*
 * A contact as the contacts handlers exchange it with Dart: its ID (null for one not yet stored),
 * display name, phone numbers and email addresses.
 */
package app.model

data class Contact(
    val id: String? = null,
    val displayName: String? = null,
    val phones: List<String> = emptyList(),
    val emails: List<String> = emptyList(),
) {
    fun toMap(): Map<String, Any?> =
        mapOf(KEY_ID to id, KEY_DISPLAY_NAME to displayName, KEY_PHONES to phones, KEY_EMAILS to emails)

    companion object {
        const val KEY_ID = "id"
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_PHONES = "phones"
        const val KEY_EMAILS = "emails"

        fun fromMap(map: Map<String, Any?>): Contact = Contact(
            id = map[KEY_ID]?.toString(),
            displayName = map[KEY_DISPLAY_NAME] as? String,
            phones = (map[KEY_PHONES] as? List<*>).orEmpty().filterIsInstance<String>(),
            emails = (map[KEY_EMAILS] as? List<*>).orEmpty().filterIsInstance<String>(),
        )
    }
}
