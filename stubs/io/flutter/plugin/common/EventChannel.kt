/*
 * Stand-in for Flutter's EventChannel: the Dart side's "listen" and "cancel" method calls reach the
 * StreamHandler, and each event the EventSink gets is sent to the Dart side on the channel as a reply
 * envelope.
 */
package io.flutter.plugin.common

import java.nio.ByteBuffer

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun endOfStream()
    }

    fun setStreamHandler(handler: StreamHandler?) {
        val codec = StandardMethodCodec.INSTANCE
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message!!)
                when (call.method) {
                    "listen" -> h.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = emit(codec.encodeSuccessEnvelope(event))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            emit(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                        override fun endOfStream() = emit(null)
                    })
                    "cancel" -> h.onCancel(call.arguments)
                    else -> return@BinaryMessageHandler reply.reply(null)
                }
                reply.reply(codec.encodeSuccessEnvelope(null))
            }
        })
    }

    private fun emit(event: ByteBuffer?) {
        messenger.send(name, event, null)
    }
}
