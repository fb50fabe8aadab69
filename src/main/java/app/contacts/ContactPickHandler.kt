/*
 * Bridges a Flutter method call to the system contact picker and answers with the picked contact's
 * ID. onMethodCall fails at once when no activity is bound or an earlier pick is still waiting.
 * Otherwise it stores the channel result and posts the launch of an ACTION_PICK intent.
 * attachBinding must have run beforehand, to supply the activity, the request code and the
 * listener that hands matching results to handleActivityResult.
 */
package app.contacts

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import app.common.ContactHandlerBase
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService

/**
 * Opens the system contact picker for selecting a contact.
 *
 * Launches `Intent.ACTION_PICK` with [ContactsContract.Contacts.CONTENT_TYPE]
 * and returns the picked contact ID (or null on cancel).
 *
 * Consumer must attach an [ActivityPluginBinding] to observe `onActivityResult`
 * via a `PluginRegistry.ActivityResultListener`.
 */
class ContactPickHandler(ctx: Context, exec: ExecutorService) : ContactHandlerBase(ctx, exec) {
    private var pendingResult: MethodChannel.Result? = null
    private var activityBinding: ActivityPluginBinding? = null
    private var requestCode: Int = 0

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val binding = activityBinding
        val activity = binding?.getActivity()
        if (activity == null) {
            error(result, "No activity available")
            return
        }
        // While the picker from an earlier call is open, this call is refused, so the earlier one
        // still gets the picked answer.
        if (pendingResult != null) {
            error(result, "Contact picker already open")
            return
        }

        // The result waits here until the picker returns.
        pendingResult = result

        handler.post {
            launchPickIntent(activity, this@ContactPickHandler)
        }
    }

    private fun handleActivityResult(resultCode: Int, data: Intent?) {
        val result = pendingResult
        // If no request is waiting, as after a result was already delivered, the call does
        // nothing.
        if (result == null) return
        pendingResult = null

        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // The last path segment of the picked URI becomes the ID; for example, .../contacts/7
            // is answered as "7". A cancel or a missing URI answers null.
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
            // The code is the instance's identity hash cut to its low 16 bits, so it stays within
            // 0..65535.
            this.requestCode = ((System.identityHashCode(this)) and 0xFFFF)
            binding.addActivityResultListener { reqCode, resultCode, data ->
                dispatchActivityResult(this@ContactPickHandler, reqCode, resultCode, data)
            }
        }
    }

    private companion object {
        /** Starts the contact picker with the handler's request code. */
        fun launchPickIntent(activity: Activity, handler: ContactPickHandler) {
            // The intent is built at launch time and carries no extras, only the contacts content
            // type.
            val intent = Intent(Intent.ACTION_PICK).apply {
                type = ContactsContract.Contacts.CONTENT_TYPE
            }
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, handler.requestCode)
        }

        /** Handles only results that carry the handler's request code. */
        fun dispatchActivityResult(
            handler: ContactPickHandler,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ): Boolean {
            // Only results carrying this handler's request code are consumed.
            if (requestCode != handler.requestCode) return false
            handler.handleActivityResult(resultCode, data)
            return true
        }
    }
}
