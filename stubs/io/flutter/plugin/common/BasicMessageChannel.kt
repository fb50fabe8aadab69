/*
 * Stand-in for Flutter's BasicMessageChannel: a named channel on a BinaryMessenger whose messages
 * and replies are encoded with the channel's codec.
 */
package io.flutter.plugin.common

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
) {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun send(message: T?) = send(message, null)

    fun send(message: T?, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message), callback?.let { cb ->
            BinaryMessenger.BinaryReply { bytes -> cb.reply(codec.decodeMessage(bytes)) }
        })
    }

    /**
     * An exception thrown by the handler propagates here, whereas Flutter catches it, logs it and
     * replies null.
     */
    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { bytes, binaryReply ->
                h.onMessage(codec.decodeMessage(bytes)) { value -> binaryReply.reply(codec.encodeMessage(value)) }
            }
        })
    }
}
