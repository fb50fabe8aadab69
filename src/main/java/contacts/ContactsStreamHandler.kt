/*
 * Streams contacts changes to one listener. onListen checks the contacts permission, reuses or
 * creates a single-thread scheduler, and builds a ContactsObserver that sends to the given events.
 * onCancel stops that observer and shuts the scheduler down, so the next onListen starts with a
 * fresh scheduler.
 */
package contacts

import observer.ContactsObserver
import permission.PermissionChecker
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import io.flutter.plugin.common.EventChannel

class ContactsStreamHandler(
  private val context: Context,
  private val executor: ExecutorService,
  private val enabled: Boolean
) : EventChannel.StreamHandler {
  private var scheduler: ScheduledExecutorService? = null
  private var observer: ContactsObserver? = null
  private val mainHandler = Handler(Looper.getMainLooper())

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    if (events == null) return
    // Without the permission the listener gets a "permission_denied" error through error, and no
    // scheduler or observer is created.
    if (!PermissionChecker.hasContactsPermission(context)) {
      events.error("permission_denied", "Contacts permission is required", null)
      return
    }
    // The scheduler is kept in the field so that onCancel can shut it down later.
    val schedulerRef = scheduler ?: Executors.newSingleThreadScheduledExecutor().also { scheduler = it }
    val contactsObserver = ContactsObserver(
      context = context,
      executor = executor,
      mainHandler = mainHandler,
      scheduler = schedulerRef,
      enabled = enabled,
      eventSink = events
    )
    // start runs before emitInitial, so the observer is already running when the first snapshot
    // goes out.
    contactsObserver.start()
    contactsObserver.emitInitial()
    observer = contactsObserver
  }

  override fun onCancel(arguments: Any?) {
    observer?.stop()
    observer = null
    scheduler?.shutdown()
    scheduler = null
  }
}
