/*
 * Adds no tags of its own: every read and write goes to the parent class through super.
 */
package app.pigeon

import l9.o_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class DefaultCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      else -> super.g(type, buffer)
    }
  }
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      else -> super.p(stream, value)
    }
  }
}
