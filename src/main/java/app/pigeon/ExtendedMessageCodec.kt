/*
 * Extends StandardMessageCodec with one-byte tags 129 to 134 for two enums and four data classes.
 * writeValue writes the tag, then the enum's raw number as a Long or the object's field list.
 * readValueOfType reads the tag back and rebuilds the object. Any other tag or value goes to the
 * superclass.
 */
package app.pigeon

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import io.flutter.plugin.common.StandardMessageCodec

open class ExtendedMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // The enum branches use a hard cast, so a non-Long payload throws, while the list branches
    // return null for a non-list payload. Example: tag 130 followed by 2L becomes
    // IOSHapticDynamicParameterId.ofRaw(2).
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          IOSHapticEventType.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          IOSHapticDynamicParameterId.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IOSHapticEvent.fromList(it)
        }
      }
      132.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IOSHapticParameterCurveControlPoint.fromList(it)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IOSHapticParameterCurve.fromList(it)
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IOSHapticPattern.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  /**
   * The payload is written through writeValue again, so any element of a field list that is itself
   * one of these six types gets its own tag.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is IOSHapticEventType -> {
        stream.write(129)
        writeValue(stream, value.raw.toLong())
      }
      is IOSHapticDynamicParameterId -> {
        stream.write(130)
        writeValue(stream, value.raw.toLong())
      }
      is IOSHapticEvent -> {
        stream.write(131)
        writeValue(stream, value.asList())
      }
      is IOSHapticParameterCurveControlPoint -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is IOSHapticParameterCurve -> {
        stream.write(133)
        writeValue(stream, value.asList())
      }
      is IOSHapticPattern -> {
        stream.write(134)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
