/*
 * Adds tag 129 for MissingBirdFaceImageLogEntry. Writing puts the tag and then the entry's list.
 * Reading tag 129 rebuilds the entry from that list. All other tags and values go to the parent
 * class.
 */
package app.pigeon

import l9.o_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class AppSharedStorageApiCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // If the value read is not a list, the result is null rather than an exception.
        return (f(buffer) as? List<Any?>)?.let {
          MissingBirdFaceImageLogEntry.fromList(it)
        }
      }
      else -> super.g(type, buffer)
    }
  }
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is MissingBirdFaceImageLogEntry -> {
        stream.write(129)
        p(stream, value.toList())
      }
      else -> super.p(stream, value)
    }
  }
}
