/*
 * HealthKit message types that IOSHealthKitApi's arguments carry, and HealthMessageCodec, which
 * tags each of them (and the query classes built from them) so they cross the channel: enums as
 * their raw value, classes as their list form.
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The authorization request status that getRequestStatusForAuthorization answers. */
enum class ExerciseTypeEnum(val raw: Int) {
  /**
   * The raw numbers 0, 1 and 2 are what HealthMessageCodec writes under tag 129, so they must stay
   * in step with the Dart enum.
   */
  UNKNOWN(0),
  SHOULD_REQUEST(1),
  UNNECESSARY(2);

  companion object {
    /**
     * This does a linear search over the values, and an unknown raw gives null, so a decoded
     * tag-129 value outside 0..2 becomes null instead of throwing.
     */
    fun ofRaw(raw: Int): ExerciseTypeEnum? = values().firstOrNull { it.raw == raw }
  }
}

enum class IOSHKQueryOptions(val raw: Int) {
  STRICT_START_DATE(0),
  STRICT_END_DATE(1);

  companion object {
    fun ofRaw(raw: Int): IOSHKQueryOptions? = values().firstOrNull { it.raw == raw }
  }
}

enum class IOSHKStatisticsOptions(val raw: Int) {
  CUMULATIVE_SUM(0),
  DISCRETE_AVERAGE(1);

  companion object {
    fun ofRaw(raw: Int): IOSHKStatisticsOptions? = values().firstOrNull { it.raw == raw }
  }
}

data class IOSHKObjectType(val identifier: String) {
  fun toList(): List<Any?> = listOf(identifier)

  companion object {
    fun fromList(list: List<Any?>): IOSHKObjectType = IOSHKObjectType(list[0] as String)
  }
}

data class IOSNSSortDescriptor(val key: String, val ascending: Boolean) {
  fun toList(): List<Any?> = listOf(key, ascending)

  companion object {
    fun fromList(list: List<Any?>): IOSNSSortDescriptor = IOSNSSortDescriptor(list[0] as String, list[1] as Boolean)
  }
}

/**
 * Tags 129 to 138 are fixed one per type, and read and write must use the same numbers. The three
 * enums travel as their raw number (a Long); the classes travel as lists, with QueryPredicate and
 * SampleQuery written through asList and read back through fromList.
 */
open class HealthMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
    // A null payload stays null, and the Long is narrowed to Int before the lookup.
    129.toByte() -> (readValue(buffer) as Long?)?.let { ExerciseTypeEnum.ofRaw(it.toInt()) }
    130.toByte() -> (readValue(buffer) as Long?)?.let { IOSHKQueryOptions.ofRaw(it.toInt()) }
    131.toByte() -> (readValue(buffer) as Long?)?.let { IOSHKStatisticsOptions.ofRaw(it.toInt()) }
    132.toByte() -> (readValue(buffer) as? List<Any?>)?.let { IOSHKObjectType.fromList(it) }
    133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { IOSNSSortDescriptor.fromList(it) }
    134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { QueryPredicate.fromList(it) }
    135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { SampleQuery.fromList(it) }
    136.toByte() -> (readValue(buffer) as? List<Any?>)?.let { IOSHKUnit.fromList(it) }
    137.toByte() -> (readValue(buffer) as? List<Any?>)?.let { IOSDateComponents.fromList(it) }
    138.toByte() -> (readValue(buffer) as? List<Any?>)?.let { IOSHKStatisticsCollectionQuery.fromList(it) }
    else -> super.readValueOfType(type, buffer)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Each match pairs a tag with its payload. For example, IOSHKQueryOptions.STRICT_END_DATE
    // gives 130 to 1L. Anything unmatched returns early into the standard codec, so no tag byte is
    // written for it.
    val (tag, encoded) = when (value) {
      is ExerciseTypeEnum -> 129 to value.raw.toLong()
      is IOSHKQueryOptions -> 130 to value.raw.toLong()
      is IOSHKStatisticsOptions -> 131 to value.raw.toLong()
      is IOSHKObjectType -> 132 to value.toList()
      is IOSNSSortDescriptor -> 133 to value.toList()
      is QueryPredicate -> 134 to value.asList()
      is SampleQuery -> 135 to value.asList()
      is IOSHKUnit -> 136 to value.toList()
      is IOSDateComponents -> 137 to value.toList()
      is IOSHKStatisticsCollectionQuery -> 138 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    // The tag goes first because readValueOfType picks the type from it before reading the
    // payload. The payload is written by a recursive call, so nested tagged values inside the
    // lists encode too.
    stream.write(tag)
    writeValue(stream, encoded)
  }
}
