/*
 * Base of the contacts method-call handlers: keeps the context and executor they are built with,
 * and answers channel results on the main thread through the handler.
 */
package app.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService

abstract class ContactHandlerBase(
    protected val context: Context,
    protected val executor: ExecutorService,
) : MethodChannel.MethodCallHandler {
    protected val handler = Handler(Looper.getMainLooper())

    protected fun error(result: MethodChannel.Result, message: String) {
        handler.post { result.error(ERROR_CODE, message, null) }
    }

    protected fun success(result: MethodChannel.Result, value: Any?) {
        handler.post { result.success(value) }
    }

    private companion object {
        const val ERROR_CODE = "contacts_error"
    }
}

/** The map argument under [key], or null when the call has none. */
fun MethodCall.getMap(key: String): Map<*, *>? = argument<Map<*, *>>(key)
