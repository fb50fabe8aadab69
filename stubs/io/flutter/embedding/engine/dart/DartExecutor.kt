/*
 * Stand-in for the Flutter engine's DartExecutor. No Dart runs here: the Dart side is played by the
 * README's start file or a test through dartSide, a messenger whose sends reach the handler the app
 * set up on the channel. What the app sends on binaryMessenger (events, key codes, taps, Pigeon
 * Flutter API calls) reaches the handler set on dartSide for that channel; as in the engine's
 * channel buffers, one such message waits on each channel until Dart sets its handler, and an older
 * one is dropped with a null reply. A message from Dart on a channel with no handler gets a null
 * reply, as in the engine.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val held = HashMap<String, Pair<ByteBuffer?, BinaryMessenger.BinaryReply?>>()

    val binaryMessenger: BinaryMessenger get() = this

    /** The Dart side's messenger: it sends to the app's handlers and receives what the app sends. */
    val dartSide: BinaryMessenger = object : BinaryMessenger {
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) =
            deliver(handlers[channel], message, callback)

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            register(dartHandlers, channel, handler)
            if (handler != null) held.remove(channel)?.let { (message, callback) -> deliver(handler, message, callback) }
        }
    }

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = dartHandlers[channel]
        if (handler == null) held.put(channel, message to callback)?.second?.reply(null) else deliver(handler, message, callback)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) =
        register(handlers, channel, handler)

    private fun deliver(handler: BinaryMessenger.BinaryMessageHandler?, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(message?.also { it.rewind() }) { reply -> callback?.reply(reply?.also { it.rewind() }) }
    }

    private fun register(into: HashMap<String, BinaryMessenger.BinaryMessageHandler>, channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) into.remove(channel) else into[channel] = handler
    }
}
