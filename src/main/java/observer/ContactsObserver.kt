/*
 * Sends snapshots of the device's contacts to an event sink. emitInitial sends the first one; start
 * (when enabled) watches the contacts provider and, once changes have paused for DEBOUNCE_MS on the
 * scheduler, sends a new one. Contacts are read on the executor and sent on mainHandler; a failed
 * read is sent as a "query_failed" error. After stop nothing more is sent.
 */
package observer

import android.content.Context
import android.database.ContentObserver
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.os.Handler
import app.model.Contact
import io.flutter.plugin.common.EventChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ContactsObserver(
    private val context: Context,
    private val executor: ExecutorService,
    private val mainHandler: Handler,
    private val scheduler: ScheduledExecutorService,
    private val enabled: Boolean,
    private val eventSink: EventChannel.EventSink,
) {
    @Volatile private var stopped = false
    private var pending: ScheduledFuture<*>? = null

    private val contentObserver = object : ContentObserver(mainHandler) {
        override fun onChange(selfChange: Boolean) {
            pending?.cancel(false)
            pending = scheduler.schedule({ emitSnapshot() }, DEBOUNCE_MS, TimeUnit.MILLISECONDS)
        }
    }

    fun start() {
        if (!enabled) return
        context.contentResolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, contentObserver)
    }

    fun emitInitial() {
        emitSnapshot()
    }

    fun stop() {
        stopped = true
        pending?.cancel(false)
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    private fun emitSnapshot() {
        executor.execute {
            val snapshot = runCatching { readContacts() }
            mainHandler.post {
                if (stopped) return@post
                snapshot.fold(
                    { contacts -> eventSink.success(contacts.map { it.toMap() }) },
                    { eventSink.error("query_failed", it.message, null) },
                )
            }
        }
    }

    /** One query over the name, phone and email rows, grouped by contact in the provider's order. */
    private fun readContacts(): List<Contact> {
        val contacts = LinkedHashMap<String, Contact>()
        val kinds = arrayOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE)
        context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1),
            "${ContactsContract.Data.MIMETYPE} IN (?, ?, ?)",
            kinds,
            ContactsContract.Data.CONTACT_ID,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0) ?: continue
                val contact = contacts[id] ?: Contact(id = id, displayName = cursor.getString(1))
                val value = cursor.getString(3)
                contacts[id] = when {
                    value.isNullOrBlank() -> contact
                    cursor.getString(2) == Phone.CONTENT_ITEM_TYPE -> contact.copy(phones = contact.phones + value)
                    cursor.getString(2) == Email.CONTENT_ITEM_TYPE -> contact.copy(emails = contact.emails + value)
                    else -> contact
                }
            }
        } ?: throw IllegalStateException("Contacts provider unavailable")
        return contacts.values.toList()
    }

    private companion object {
        const val DEBOUNCE_MS = 300L
    }
}
