/*
 * Writes a PendingAnalyticsEvent as tag 129 before its list form and rebuilds it from that tag;
 * other types and tags go to StandardMessageCodec.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import io.flutter.plugin.common.StandardMessageCodec

open class PendingAnalyticsCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // 129 tags an encoded PendingAnalyticsEvent
      129.toByte() -> {
        // A value under tag 129 that is not a list yields null rather than an event.
        return (readValue(buffer) as? List<Any?>)?.let {
          PendingAnalyticsEvent.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is PendingAnalyticsEvent -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
