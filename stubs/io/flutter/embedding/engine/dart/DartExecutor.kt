/*
 * Stand-in for the Flutter engine's DartExecutor. No Dart runs here: its binaryMessenger routes each
 * message in-process to the handler set up on the channel, which is how the README's start file
 * plays the Dart side. A message on a channel with no handler gets a null reply, as in the engine.
 * Messages from the platform to Dart (event channels) go to the Dart-side listener set for the
 * channel with setDartMessageHandler.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartHandlers = HashMap<String, (ByteBuffer?) -> Unit>()

    val binaryMessenger: BinaryMessenger get() = this

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(message?.also { it.rewind() }) { reply -> callback?.reply(reply?.also { it.rewind() }) }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun setDartMessageHandler(channel: String, handler: ((ByteBuffer?) -> Unit)?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    fun sendToDart(channel: String, message: ByteBuffer?) {
        dartHandlers[channel]?.invoke(message?.also { it.rewind() })
    }
}
