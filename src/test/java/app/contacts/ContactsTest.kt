/*
 * Drives the contacts plugin through the Flutter engine of a Robolectric-built FinchActivity,
 * sending method calls on the pick, insert and changes channels as Dart would. call starts a call
 * and returns a function that reads the reply later. This lets a test first answer the screen the
 * activity started, using answer, and only then check the result. The stream test installs
 * FakeContacts as the contacts provider. It polls with awaitEvents because snapshots come back
 * through the main looper after background work.
 */
package app.contacts

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import com.tordatro.finch.FinchActivity
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contacts plugin that FinchActivity adds answers insert, pick and the change stream. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * setup() takes the activity through its lifecycle, so flutterEngine is present when dart is
     * first read.
     */
    private val controller = Robolectric.buildActivity(FinchActivity::class.java).setup()
    private val activity get() = controller.get()
    private val dart get() = activity.flutterEngine!!.dartExecutor.dartSide
    private val codec = StandardMethodCodec.INSTANCE

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(channel: String, method: String, args: Any? = null): () -> Any? {
        var reply: java.nio.ByteBuffer? = null
        dart.send(channel, codec.encodeMethodCall(MethodCall(method, args))) { reply = it }
        idle()
        // A reply that has not arrived decodes to null. An error envelope makes decodeEnvelope
        // throw FlutterException, which refusal turns into its code.
        return { idle(); reply?.let(codec::decodeEnvelope) }
    }

    /** A second call while the first one's screen is open is refused at once. */
    private fun refusal(reply: () -> Any?): String? = runCatching { reply() }.exceptionOrNull()?.let { (it as FlutterException).code }

    /**
     * Takes the activity most recently started for result, delivers the given result to it, and
     * returns its intent for inspection.
     */
    private fun answer(resultCode: Int, data: Intent?): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, resultCode, data)
        return started
    }

    @Test
    fun pickAnswersThePickedIdOrNullOnCancel() {
        val picked = call(ContactsPlugin.PICK_CHANNEL, "pick")
        // The second pick is made while the first still waits for its screen, so it is refused
        // with contacts_error.
        assertEquals("contacts_error", refusal(call(ContactsPlugin.PICK_CHANNEL, "pick")))
        val intent = answer(Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")))
        assertEquals(Intent.ACTION_PICK, intent.action)
        // The reply is the last path segment of the URI that the picker returned.
        assertEquals("7", picked())
        val cancelled = call(ContactsPlugin.PICK_CHANNEL, "pick")
        answer(Activity.RESULT_CANCELED, null)
        assertNull(cancelled())
    }

    @Test
    fun insertPrefillsTheEditorWithTheContactsRows() {
        // The contact holds a blank phone and a non-string key, 3L. The rows asserted below show
        // that the blank phone is dropped and the 3L entry adds no row.
        val contact = mapOf("displayName" to "Ada", "phones" to listOf("555 0101", " "), "emails" to listOf("ada@example.org"), 3L to "x")
        val inserted = call(ContactsPlugin.INSERT_CHANNEL, "insert", mapOf("contact" to contact))
        assertEquals("contacts_error", refusal(call(ContactsPlugin.INSERT_CHANNEL, "insert")))
        val intent = answer(Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/raw_contacts/42")))
        @Suppress("DEPRECATION")
        val rows = intent.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
        // Each row carries its value in data1: the display name first, then phones, then emails.
        assertEquals(listOf("Ada", "555 0101", "ada@example.org"), rows.map { it.getAsString("data1") })
        assertEquals("42", inserted())
        // An empty contact map gives an editor intent with no Insert.DATA extra at all.
        call(ContactsPlugin.INSERT_CHANNEL, "insert", mapOf("contact" to mapOf<String, Any?>()))
        assertFalse(answer(Activity.RESULT_CANCELED, null).hasExtra(ContactsContract.Intents.Insert.DATA))
    }

    @Test
    fun streamRefusesWithoutPermissionOrProviderThenSendsSnapshotsUntilCancelled() {
        val events = ArrayList<Any?>()
        // Each stream event is recorded as its decoded payload, or as its error code when the
        // envelope is an error.
        dart.setMessageHandler(ContactsPlugin.CHANGES_CHANNEL) { message, _ ->
            events.add(runCatching { codec.decodeEnvelope(message!!) }.getOrElse { (it as FlutterException).code })
        }
        // Without READ_CONTACTS, listening yields exactly one permission_denied error.
        call(ContactsPlugin.CHANGES_CHANNEL, "listen")()
        assertEquals(listOf("permission_denied"), events)

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        call(ContactsPlugin.CHANGES_CHANNEL, "listen")()
        awaitEvents(events, 2)
        // With permission granted but no contacts provider registered, the read fails. Removing
        // that event puts the next snapshot at index 1.
        assertEquals("query_failed", events.removeAt(1))
        call(ContactsPlugin.CHANGES_CHANNEL, "cancel")()
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        // The columns follow the observer's projection: CONTACT_ID, DISPLAY_NAME, MIMETYPE, DATA1.
        FakeContacts.rows = listOf(arrayOf("1", "Ada", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555 0101"))
        call(ContactsPlugin.CHANGES_CHANNEL, "listen")()
        awaitEvents(events, 2)
        assertEquals(listOf(mapOf("id" to "1", "displayName" to "Ada", "phones" to listOf("555 0101"), "emails" to listOf<String>())), events[1])

        FakeContacts.rows += listOf(arrayOf("1", "Ada", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ada@example.org"))
        // The two notifications follow each other at once, and exactly one further snapshot,
        // holding the added email, is expected from them.
        activity.contentResolver.notifyChange(ContactsContract.Contacts.CONTENT_URI, null)
        activity.contentResolver.notifyChange(ContactsContract.Data.CONTENT_URI, null)
        awaitEvents(events, 3)
        assertEquals(listOf("ada@example.org"), (events[2] as List<*>).map { (it as Map<*, *>)["emails"] }.single())

        call(ContactsPlugin.CHANGES_CHANNEL, "cancel")()
        activity.contentResolver.notifyChange(ContactsContract.Data.CONTENT_URI, null)
        // Sleeping 600 ms and idling gives any snapshot from the late notification time to arrive.
        // The count staying at 3 shows that cancel ended the stream.
        Thread.sleep(600)
        idle()
        assertEquals(3, events.size)
    }

    /**
     * Polls every 20 ms for up to 3 s, idling the main looper so posted events are delivered. It
     * then asserts the exact count, so extra events fail too.
     */
    private fun awaitEvents(events: List<Any?>, count: Int) {
        val deadline = System.currentTimeMillis() + 3000
        while (events.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertEquals(count, events.size)
    }

    class FakeContacts : ContentProvider() {
        companion object {
            /**
             * Kept in the companion so the test can change the rows after Robolectric has created
             * the provider instance.
             */
            var rows = listOf<Array<String>>()
        }

        override fun onCreate() = true

        /**
         * Keeps only rows whose MIME type, in column 2, is one of the selection args. Rows must
         * list their values in projection order.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(projection).apply { rows.filter { it[2] in selectionArgs.orEmpty() }.forEach { addRow(it) } }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
