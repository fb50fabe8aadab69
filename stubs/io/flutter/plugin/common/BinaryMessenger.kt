/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine cannot be had here). Messages are
 * routed in-process: send hands the bytes to the other side's handler set up on the channel and
 * passes its reply back.
 */
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
