/*
 * Extends StandardMessageCodec with tag 129 for VideoDecoderInfo and 130 for
 * MovementVideoDiagnostics, each sent as its field list. ExtendedMessageCodec assigns the same tags
 * to other types, so bytes must be read by the class that wrote them. Other tags and values go to
 * the superclass.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import io.flutter.plugin.common.StandardMessageCodec

open class VideoDecoderMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          VideoDecoderInfo.fromList(it)
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          MovementVideoDiagnostics.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is VideoDecoderInfo -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      is MovementVideoDiagnostics -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
