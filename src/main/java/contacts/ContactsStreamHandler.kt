/*
 * Streams contacts changes to one listener. i checks the contacts permission, reuses or creates a
 * single-thread scheduler, and builds a ContactsObserver that sends to the given events. c stops
 * that observer and shuts the scheduler down, so the next i starts with a fresh scheduler.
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
import l9.c_2

class ContactsStreamHandler(
  private val context: Context,
  private val executor: ExecutorService,
  private val enabled: Boolean
) : c_2.d_2 {
  private var scheduler: ScheduledExecutorService? = null
  private var observer: ContactsObserver? = null
  private val mainHandler = Handler(Looper.getMainLooper())

  override fun i(arguments: Any?, events: c_2.b_2?) {
    if (events == null) return
    // Without the permission the listener gets a "permission_denied" error through b, and no
    // scheduler or observer is created.
    if (!PermissionChecker.hasContactsPermission(context)) {
      events.b("permission_denied", "Contacts permission is required", null)
      return
    }
    // The scheduler is kept in the field so that c can shut it down later.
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

  override fun c(arguments: Any?) {
    observer?.stop()
    observer = null
    scheduler?.shutdown()
    scheduler = null
  }
}
