/*
 * Lets the Dart side claim hardware keys. Dart sends the list of key codes it wants on the key
 * channel; a key-up of a claimed key is then sent to Dart as its code and reported as consumed, so
 * the activity does not pass it on. Other keys go their usual way.
 */
package input

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

object KeyHandler {
    const val CHANNEL = "finch/keys"

    private var channel: BasicMessageChannel<Any?>? = null
    private var claimed: Set<Int> = emptySet()

    fun registerChannel(messenger: BinaryMessenger) {
        claimed = emptySet()
        channel = BasicMessageChannel<Any?>(messenger, CHANNEL, StandardMessageCodec()).apply {
            setMessageHandler { message, reply ->
                claimed = (message as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toInt() }.toSet()
                reply.reply(null)
            }
        }
    }

    fun consume(keyCode: Int): Boolean {
        val target = channel ?: return false
        if (keyCode !in claimed) return false
        target.send(keyCode)
        return true
    }
}
