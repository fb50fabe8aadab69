/*
 * Extends o_2 with one-byte tags 129 to 134 for two enums and four data classes. p writes the tag,
 * then the enum's raw number as a Long or the object's field list. g reads the tag back and
 * rebuilds the object. Any other tag or value goes to the superclass.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import l9.o_2

open class ExtendedMessageCodec : o_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    // The enum branches use a hard cast, so a non-Long payload throws, while the list branches
    // return null for a non-list payload. Example: tag 130 followed by 2L becomes
    // CodecKind.ofRaw(2).
    return when (type) {
      129.toByte() -> {
        return (f(buffer) as Long?)?.let {
          DecoderKind.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (f(buffer) as Long?)?.let {
          CodecKind.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          IOSHapticEvent.fromList(it)
        }
      }
      132.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          HapticCurvePoint.fromList(it)
        }
      }
      133.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          IOSHapticParameterCurve.fromList(it)
        }
      }
      134.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          HapticPattern.fromList(it)
        }
      }
      else -> super.g(type, buffer)
    }
  }
  /**
   * The payload is written through p again, so any element of a field list that is itself one of
   * these six types gets its own tag.
   */
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is DecoderKind -> {
        stream.write(129)
        p(stream, value.raw.toLong())
      }
      is CodecKind -> {
        stream.write(130)
        p(stream, value.raw.toLong())
      }
      is IOSHapticEvent -> {
        stream.write(131)
        p(stream, value.asList())
      }
      is HapticCurvePoint -> {
        stream.write(132)
        p(stream, value.toList())
      }
      is IOSHapticParameterCurve -> {
        stream.write(133)
        p(stream, value.asList())
      }
      is HapticPattern -> {
        stream.write(134)
        p(stream, value.toList())
      }
      else -> super.p(stream, value)
    }
  }
}
