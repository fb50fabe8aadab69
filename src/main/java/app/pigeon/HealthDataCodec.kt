/*
 * Gives every health-data message type a tag byte from 129 to 145. It writes a value as its tag
 * followed by its encoded form and reads it back by tag. Tags 129 to 131 hold enums, sent as a Long
 * index. Tags 132 to 145 hold data classes, sent as their toList list and rebuilt with fromList.
 * Any value or tag not listed falls through to the parent class, so the tags in readValueOfType and
 * writeValue must stay paired one to one.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class HealthDataCodec : StandardMessageCodec() {
  /**
   * The type arrives as a signed Byte. write(129) in writeValue emits the byte 0x81, which reads
   * back as -127, and 129.toByte() is also -127, so the cases match.
   */
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // The enum comes back as the Long written in writeValue and is turned back with ofRaw. A
        // null value yields null.
        return (readValue(buffer) as Long?)?.let {
          AndroidHealthConnectSdkStatus.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          AndroidHealthConnectPermission.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          AndroidHealthConnectAggregateMetric.ofRaw(it.toInt())
        }
      }
      132.toByte() -> {
        // With as?, a non-list value gives null instead of throwing. fromList then sees only
        // lists.
        return (readValue(buffer) as? List<Any?>)?.let {
          HealthLocalDateTime.fromList(it)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          TimeRangeFilter.fromList(it)
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          HealthDataOrigin.fromList(it)
        }
      }
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectReadRecordsRequest.fromList(it)
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          HealthMetadata.fromList(it)
        }
      }
      137.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SleepSessionRecordStage.fromList(it)
        }
      }
      138.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SleepSessionRecord.fromList(it)
        }
      }
      139.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          Vo2MaxRecord.fromList(it)
        }
      }
      140.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ReadSleepSessionsResponse.fromList(it)
        }
      }
      141.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ReadVo2MaxResponse.fromList(it)
        }
      }
      142.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Example: a period of 1 year, 2 months and 3 days is written as tag 142 and then [1, 2,
          // 3], and read back here.
          AndroidHealthConnectPeriod.fromList(it)
        }
      }
      143.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectAggregateGroupByPeriodRequest.fromList(it)
        }
      }
      144.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AndroidHealthConnectAggregationResult.fromList(it)
        }
      }
      145.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          GroupedAggregationResult.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  /**
   * Each value's list is written with a recursive writeValue call, so nested data classes inside it
   * get their own tags.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is AndroidHealthConnectSdkStatus -> {
        stream.write(129)
        // Writes the enum's index as a Long, which readValueOfType reads back for ofRaw.
        writeValue(stream, value.index.toLong())
      }
      is AndroidHealthConnectPermission -> {
        stream.write(130)
        writeValue(stream, value.index.toLong())
      }
      is AndroidHealthConnectAggregateMetric -> {
        stream.write(131)
        writeValue(stream, value.index.toLong())
      }
      is HealthLocalDateTime -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is TimeRangeFilter -> {
        stream.write(133)
        writeValue(stream, value.toList())
      }
      is HealthDataOrigin -> {
        stream.write(134)
        writeValue(stream, value.toList())
      }
      is AndroidHealthConnectReadRecordsRequest -> {
        stream.write(135)
        writeValue(stream, value.toList())
      }
      is HealthMetadata -> {
        stream.write(136)
        writeValue(stream, value.toList())
      }
      is SleepSessionRecordStage -> {
        stream.write(137)
        writeValue(stream, value.toList())
      }
      is SleepSessionRecord -> {
        stream.write(138)
        writeValue(stream, value.toList())
      }
      is Vo2MaxRecord -> {
        stream.write(139)
        writeValue(stream, value.toList())
      }
      is ReadSleepSessionsResponse -> {
        stream.write(140)
        writeValue(stream, value.asList())
      }
      is ReadVo2MaxResponse -> {
        stream.write(141)
        writeValue(stream, value.asList())
      }
      is AndroidHealthConnectPeriod -> {
        stream.write(142)
        writeValue(stream, value.toList())
      }
      is AndroidHealthConnectAggregateGroupByPeriodRequest -> {
        stream.write(143)
        writeValue(stream, value.toList())
      }
      is AndroidHealthConnectAggregationResult -> {
        stream.write(144)
        writeValue(stream, value.toList())
      }
      is GroupedAggregationResult -> {
        stream.write(145)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
