/*
 * Health Connect message types that HealthDataCodec sends as lists: a local date-time, the app a
 * record came from, and a record's metadata. The Android-prefixed names used by the request and
 * record classes are the same types.
 */
package app.pigeon

typealias AndroidHealthConnectTimeRangeFilter = TimeRangeFilter
typealias AndroidHealthConnectDataOrigin = HealthDataOrigin
typealias AndroidHealthConnectSleepSessionRecord = SleepSessionRecord
typealias AndroidHealthConnectVo2MaxRecord = Vo2MaxRecord

data class HealthLocalDateTime(val year: Long, val month: Long, val day: Long, val hour: Long, val minute: Long, val second: Long) {
  fun toList(): List<Any?> = listOf(year, month, day, hour, minute, second)

  companion object {
    fun fromList(list: List<Any?>): HealthLocalDateTime =
      HealthLocalDateTime(list[0] as Long, list[1] as Long, list[2] as Long, list[3] as Long, list[4] as Long, list[5] as Long)
  }
}

data class HealthDataOrigin(val packageName: String) {
  fun toList(): List<Any?> = listOf(packageName)

  companion object {
    fun fromList(list: List<Any?>): HealthDataOrigin = HealthDataOrigin(list[0] as String)
  }
}

data class HealthMetadata(val id: String, val dataOrigin: HealthDataOrigin) {
  fun toList(): List<Any?> = listOf(id, dataOrigin)

  companion object {
    fun fromList(list: List<Any?>): HealthMetadata = HealthMetadata(list[0] as String, list[1] as HealthDataOrigin)
  }
}
