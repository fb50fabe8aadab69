/*
 * Extends the standard codec so ThermalState values travel as a type tag followed by their raw
 * integer widened to Long.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import io.flutter.plugin.common.StandardMessageCodec

open class ThermalStateCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
      return when (type) {
        // 129 tags a ThermalState sent as its raw Long value
        129.toByte() -> {
          // A null payload gives null without calling ofRaw.
          return (readValue(buffer) as Long?)?.let {
            ThermalState.ofRaw(it.toInt())
          }
        }
        else -> super.readValueOfType(type, buffer)
      }
    }
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
      when (value) {
        is ThermalState -> {
          stream.write(129)
          // This recursive call writes the Long with the standard encoding, since a Long is not a
          // ThermalState.
          writeValue(stream, value.raw.toLong())
        }
        else -> super.writeValue(stream, value)
      }
    }
}
