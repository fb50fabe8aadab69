/*
 * Turns a contact into the data rows that prefill the system contact editor
 * (ContactsContract.Intents.Insert.DATA): one name row when it has a display name, then one row per
 * phone number and per email address.
 */
package app.intents

import android.content.ContentValues
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import app.model.Contact

object ContactParcels {
    fun toParcelableList(contact: Contact): ArrayList<ContentValues> {
        val rows = ArrayList<ContentValues>()
        contact.displayName?.takeIf { it.isNotBlank() }?.let { rows.add(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, it)) }
        contact.phones.forEach { rows.add(row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, it)) }
        contact.emails.forEach { rows.add(row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, it)) }
        return rows
    }

    private fun row(mimeType: String, column: String, value: String) = ContentValues().apply {
        put(Data.MIMETYPE, mimeType)
        put(column, value)
    }
}
