/*
 * Extends the standard codec with one custom type tag, 129, for NativeWidgetInstallStates. Writing
 * emits the tag and then the object's list form, and reading decodes the next value and rebuilds
 * the object.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class WidgetCenterCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // If the decoded value is not a list, as? yields null, and the read returns null instead
        // of throwing.
        return (readValue(buffer) as? List<Any?>)?.let {
          NativeWidgetInstallStates.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is NativeWidgetInstallStates -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
