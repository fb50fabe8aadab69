/*
 * Stand-in for Flutter's MethodChannel: a named channel on a BinaryMessenger whose calls are
 * decoded with StandardMethodCodec and handed to the handler; its Result is encoded back as the
 * reply envelope. A call with no handler gets a null reply (not implemented).
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        val codec = StandardMethodCodec.INSTANCE
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                h.onMethodCall(codec.decodeMethodCall(message!!), object : Result {
                    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }
}
