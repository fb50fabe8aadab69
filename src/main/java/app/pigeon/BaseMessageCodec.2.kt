/*
 * Subclasses o_2 and overrides g and p only to forward each call unchanged to the superclass,
 * adding no tags of its own.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import l9.o_2

open class BaseMessageCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return super.g(type, buffer)
  }
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    super.p(stream, value)
  }
}
