/*
 * Gives every health-data message type a tag byte from 129 to 145. It writes a value as its tag
 * followed by its encoded form and reads it back by tag. Tags 129 to 131 hold enums, sent as a
 * Long index. Tags 132 to 145 hold data classes, sent as their toList list and rebuilt with
 * fromList. Any value or tag not listed falls through to the parent class, so the tags in g and p
 * must stay paired one to one.
 */
package app.pigeon

import l9.o_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class HealthDataCodec : o_2() {
  /**
   * The type arrives as a signed Byte. write(129) in p emits the byte 0x81, which reads back as
   * -127, and 129.toByte() is also -127, so the cases match.
   */
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // The enum comes back as the Long written in p and is turned back with ofRaw. A null value
        // yields null.
        return (f(buffer) as Long?)?.let {
          EnumValueOne.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (f(buffer) as Long?)?.let {
          EnumValueTwo.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (f(buffer) as Long?)?.let {
          EnumValueThree.ofRaw(it.toInt())
        }
      }
      132.toByte() -> {
        // With as?, a non-list value gives null instead of throwing. fromList then sees only
        // lists.
        return (f(buffer) as? List<Any?>)?.let {
          HealthLocalDateTime.fromList(it)
        }
      }
      133.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          TimeRangeFilter.fromList(it)
        }
      }
      134.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          HealthDataOrigin.fromList(it)
        }
      }
      135.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectReadRecordsRequest.fromList(it)
        }
      }
      136.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          HealthMetadata.fromList(it)
        }
      }
      137.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          SleepSessionRecordStage.fromList(it)
        }
      }
      138.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          SleepSessionRecord.fromList(it)
        }
      }
      139.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          Vo2MaxRecord.fromList(it)
        }
      }
      140.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          ReadSleepSessionsResponse.fromList(it)
        }
      }
      141.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          ReadVo2MaxResponse.fromList(it)
        }
      }
      142.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          // Example: a period of 1 year, 2 months and 3 days is written as tag 142 and then [1, 2,
          // 3], and read back here.
          AndroidHealthConnectPeriod.fromList(it)
        }
      }
      143.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectAggregateGroupByPeriodRequest.fromList(it)
        }
      }
      144.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectAggregationResult.fromList(it)
        }
      }
      145.toByte() -> {
        return (f(buffer) as? List<Any?>)?.let {
          GroupedAggregationResult.fromList(it)
        }
      }
      else -> super.g(type, buffer)
    }
  }
  /**
   * Each value's list is written with a recursive p call, so nested data classes inside it get
   * their own tags.
   */
  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is EnumValueOne -> {
        stream.write(129)
        // Writes the enum's index as a Long, which g reads back for ofRaw.
        p(stream, value.index.toLong())
      }
      is EnumValueTwo -> {
        stream.write(130)
        p(stream, value.index.toLong())
      }
      is EnumValueThree -> {
        stream.write(131)
        p(stream, value.index.toLong())
      }
      is HealthLocalDateTime -> {
        stream.write(132)
        p(stream, value.toList())
      }
      is TimeRangeFilter -> {
        stream.write(133)
        p(stream, value.toList())
      }
      is HealthDataOrigin -> {
        stream.write(134)
        p(stream, value.toList())
      }
      is AndroidHealthConnectReadRecordsRequest -> {
        stream.write(135)
        p(stream, value.toList())
      }
      is HealthMetadata -> {
        stream.write(136)
        p(stream, value.toList())
      }
      is SleepSessionRecordStage -> {
        stream.write(137)
        p(stream, value.toList())
      }
      is SleepSessionRecord -> {
        stream.write(138)
        p(stream, value.toList())
      }
      is Vo2MaxRecord -> {
        stream.write(139)
        p(stream, value.toList())
      }
      is ReadSleepSessionsResponse -> {
        stream.write(140)
        p(stream, value.toList())
      }
      is ReadVo2MaxResponse -> {
        stream.write(141)
        p(stream, value.toList())
      }
      is AndroidHealthConnectPeriod -> {
        stream.write(142)
        p(stream, value.toList())
      }
      is AndroidHealthConnectAggregateGroupByPeriodRequest -> {
        stream.write(143)
        p(stream, value.toList())
      }
      is AndroidHealthConnectAggregationResult -> {
        stream.write(144)
        p(stream, value.toList())
      }
      is GroupedAggregationResult -> {
        stream.write(145)
        p(stream, value.toList())
      }
      else -> super.p(stream, value)
    }
  }
}
