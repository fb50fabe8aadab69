/*
 * Writes a PendingAnalyticsEvent as tag 129 before its list form and rebuilds it from that tag;
 * other types and tags go to o_2.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import l9.o_2

open class PendingAnalyticsCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // 129 tags an encoded PendingAnalyticsEvent
      129.toByte() -> {
        // A value under tag 129 that is not a list yields null rather than an event.
        return (f(buffer) as? List<Any?>)?.let {
          PendingAnalyticsEvent.fromList(it)
        }
      }
      else -> super.g(type, buffer)
    }
  }
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is PendingAnalyticsEvent -> {
        stream.write(129)
        p(stream, value.toList())
      }
      else -> super.p(stream, value)
    }
  }
}
