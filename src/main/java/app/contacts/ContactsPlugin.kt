/*
 * Registers the contacts handlers with the engine: the insert and pick method channels and the
 * contacts change stream, and hands both method handlers the activity binding while there is one.
 */
package app.contacts

import contacts.ContactsStreamHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors

class ContactsPlugin : FlutterPlugin, ActivityAware {
    /**
     * One single-thread executor is shared by both method handlers and the change stream, so their
     * background work runs one task at a time, in the order it was submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var insertHandler: ContactInsertHandler? = null
    private var pickHandler: ContactPickHandler? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        val messenger = binding.binaryMessenger
        // The handlers are kept in fields so the activity callbacks below can reach them. If an
        // activity callback comes before the engine attaches, the fields are still null and the
        // safe calls do nothing.
        insertHandler = ContactInsertHandler(context, executor).also { MethodChannel(messenger, INSERT_CHANNEL).setMethodCallHandler(it) }
        pickHandler = ContactPickHandler(context, executor).also { MethodChannel(messenger, PICK_CHANNEL).setMethodCallHandler(it) }
        EventChannel(messenger, CHANGES_CHANNEL).setStreamHandler(ContactsStreamHandler(context, executor, enabled = true))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Fresh channel objects on the same names clear the handlers registered on the messenger
        // for those names, so the originals need not be kept.
        MethodChannel(binding.binaryMessenger, INSERT_CHANNEL).setMethodCallHandler(null)
        MethodChannel(binding.binaryMessenger, PICK_CHANNEL).setMethodCallHandler(null)
        EventChannel(binding.binaryMessenger, CHANGES_CHANNEL).setStreamHandler(null)
        // After shutdown, tasks already queued still run, but the executor rejects new ones.
        executor.shutdown()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        insertHandler?.attachBinding(binding)
        pickHandler?.attachBinding(binding)
    }

    override fun onDetachedFromActivity() {
        // A null binding tells each handler that no activity is attached any more.
        insertHandler?.attachBinding(null)
        pickHandler?.attachBinding(null)
    }

    companion object {
        const val INSERT_CHANNEL = "finch/contacts/insert"
        const val PICK_CHANNEL = "finch/contacts/pick"
        const val CHANGES_CHANNEL = "finch/contacts/changes"
    }
}
