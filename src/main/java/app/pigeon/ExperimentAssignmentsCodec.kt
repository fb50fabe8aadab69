/* Carries ExperimentAssignment as tag 129 followed by its field list; other values go to the standard codec. */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class ExperimentAssignmentsCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ExperimentAssignment.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    if (value is ExperimentAssignment) {
      stream.write(129)
      writeValue(stream, value.toList())
    } else {
      super.writeValue(stream, value)
    }
  }
}
