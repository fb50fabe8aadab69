/*
 * Extends o_2 with tag 129 for VideoDecoderInfo and 130 for MovementVideoDiagnostics, each sent as
 * its field list. ExtendedMessageCodec assigns the same tags to other types, so bytes must be read
 * by the class that wrote them. Other tags and values go to the superclass.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import l9.o_2

open class VideoDecoderMessageCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          VideoDecoderInfo.fromList(it)
        }
      }
      130.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          MovementVideoDiagnostics.fromList(it)
        }
      }
      else -> super.g(type, buffer)
    }
  }
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is VideoDecoderInfo -> {
        stream.write(129)
        p(stream, value.toList())
      }
      is MovementVideoDiagnostics -> {
        stream.write(130)
        p(stream, value.toList())
      }
      else -> super.p(stream, value)
    }
  }
}
