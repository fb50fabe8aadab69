/*
 * The mood-log widget's message types that CysaRioWidgetApi sends beside the display data, and the
 * codec that tags each class (129 to 132) and sends it as its list form.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

data class CysaRioWidgetEmotion(val value: Long, val name: String) {
  fun toList(): List<Any?> = listOf(value, name)

  companion object {
    fun fromList(list: List<Any?>): CysaRioWidgetEmotion = CysaRioWidgetEmotion(list[0] as Long, list[1] as String)
  }
}

/** A mood logged on the widget that Dart has not yet taken in. */
data class PendingCysaRio(val uuid: String, val value: Long, val loggedAtMillis: Long, val commitAfterMillis: Long) {
  fun toList(): List<Any?> = listOf(uuid, value, loggedAtMillis, commitAfterMillis)

  companion object {
    fun fromList(list: List<Any?>): PendingCysaRio =
      PendingCysaRio(list[0] as String, list[1] as Long, list[2] as Long, list[3] as Long)
  }
}

open class CysaRioMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    val list = if (type in 129.toByte()..132.toByte()) readValue(buffer) as? List<Any?> else null
    return when (type) {
      129.toByte() -> list?.let { CysaRioWidgetEmotion.fromList(it) }
      130.toByte() -> list?.let { CysaRioWidgetDisplayData.fromList(it) }
      131.toByte() -> list?.let { PendingCysaRio.fromList(it) }
      132.toByte() -> list?.let { CysaRioWidgetUndoEvent.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (tag, list) = when (value) {
      is CysaRioWidgetEmotion -> 129 to value.toList()
      is CysaRioWidgetDisplayData -> 130 to value.asList()
      is PendingCysaRio -> 131 to value.toList()
      is CysaRioWidgetUndoEvent -> 132 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(tag)
    writeValue(stream, list)
  }
}
