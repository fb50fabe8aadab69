/*
 * Adds tag 129 for MissingBirdFaceImageLogEntry. Writing puts the tag and then the entry's list.
 * Reading tag 129 rebuilds the entry from that list. All other tags and values go to the parent
 * class.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class AppSharedStorageApiCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // If the value read is not a list, the result is null rather than an exception.
        return (readValue(buffer) as? List<Any?>)?.let {
          MissingBirdFaceImageLogEntry.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is MissingBirdFaceImageLogEntry -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
