/*
 * Uses the standard Flutter message codec as it is: reading and writing both defer to the parent,
 * so values encode exactly as StandardMessageCodec would.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class PigeonMessageCodec : StandardMessageCodec() {  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return super.readValueOfType(type, buffer)
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    super.writeValue(stream, value)
  }
}
