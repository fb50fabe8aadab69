/*
 * Bridges a Flutter method call to the system contact editor and answers with the new contact's
 * ID. onMethodCall builds an ACTION_INSERT intent, prefilled from an optional "contact" map,
 * stores the channel result in pendingResult and posts the launch to the inherited handler. A call
 * made while an earlier call's editor is open is refused.
 * attachBinding must run first, because it supplies the activity and registers the listener that
 * routes matching results to handleActivityResult.
 */
package app.contacts

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import app.codec.ContactCodec
import app.common.ContactHandlerBase
import app.common.getMap
import app.intents.ContactParcels
import app.model.Contact
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService

/**
 * Opens the system contact editor for inserting a contact.
 *
 * Launches `Intent.ACTION_INSERT` with [ContactsContract.Contacts.CONTENT_TYPE]
 * and returns the inserted contact ID (or null on cancel).
 *
 * Consumer must attach an [ActivityPluginBinding] to observe `onActivityResult`
 * via a `PluginRegistry.ActivityResultListener`.
 */
class ContactInsertHandler(ctx: Context, exec: ExecutorService) : ContactHandlerBase(ctx, exec) {
    /**
     * Holds the channel result while the editor is open; null means no request is waiting for an
     * answer.
     */
    private var pendingResult: MethodChannel.Result? = null
    private var activityBinding: ActivityPluginBinding? = null
    private var requestCode: Int = 0

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val contactMap = call.getMap("contact")
        val initialContact = contactMap?.let { ContactCodec.fromMap(it) }
        // A missing "contact" argument leaves contact null, so the editor opens with no prefilled
        // fields.
        val contact = initialContact?.let { Contact.fromMap(it) }

        val intent = Intent(Intent.ACTION_INSERT).apply {
            type = ContactsContract.Contacts.CONTENT_TYPE
            // Prefill fields from the contact if provided
            if (contact != null) {
                val parcels = ContactParcels.toParcelableList(contact)
                // The DATA extra is attached only when the contact yields at least one parcel to
                // prefill.
                if (parcels.isNotEmpty()) {
                    putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, parcels)
                }
            }
        }

        val binding = activityBinding
        val activity = binding?.getActivity()
        if (activity != null && pendingResult != null) {
            // The editor from an earlier call is still open; refusing this call leaves that call's
            // result to be answered.
            error(result, "Contact editor already open")
        } else if (activity != null) {
            // Stored before the launch is posted, so the result is already waiting when the
            // activity result arrives.
            pendingResult = result
            handler.post { launchInsertIntent(activity, intent, this@ContactInsertHandler) }
        } else {
            error(result, "No activity available")
        }
    }

    fun handleActivityResult(resultCode: Int, data: Intent?) {
        // Clearing pendingResult first means a later result finds nothing and returns, so the
        // Flutter result is answered at most once.
        val result = pendingResult ?: return
        pendingResult = null

        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // The ID is the last path segment of the returned URI; for example, .../contacts/42
            // yields the string "42". A cancel or a missing URI answers null.
            val id = ContentUris.parseId(uri)
            success(result, id.toString())
        } else {
            success(result, null)
        }
    }

    /** Consumer calls this when an activity binding becomes available. */
    fun attachBinding(binding: ActivityPluginBinding?) {
        this.activityBinding = binding
        if (binding != null) {
            // Masking keeps the code within 0..65535; for example, an identity hash of 0x12345678
            // gives 0x5678, which is 22136.
            this.requestCode = ((System.identityHashCode(this)) and 0xFFFF)
            binding.addActivityResultListener { reqCode, resultCode, data ->
                dispatchActivityResult(this@ContactInsertHandler, reqCode, resultCode, data)
            }
        }
    }

    private companion object {
        /** Starts the insert activity with the handler's request code. */
        fun launchInsertIntent(activity: Activity, intent: Intent, handler: ContactInsertHandler) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, handler.requestCode)
        }

        /** Handles only results that carry the handler's request code. */
        fun dispatchActivityResult(
            handler: ContactInsertHandler,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ): Boolean {
            // Returning false leaves results with other request codes to other listeners, and true
            // marks this result as handled.
            if (requestCode != handler.requestCode) return false
            handler.handleActivityResult(resultCode, data)
            return true
        }
    }
}
