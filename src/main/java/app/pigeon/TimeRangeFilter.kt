/*
 * Describes a time range by up to four optional bounds, two as Long values and two as
 * HealthLocalDateTime, any of which may be null. The range moves over a four-entry positional
 * list.
 */
package app.pigeon

data class TimeRangeFilter (
  val startTime: Long? = null,
  val endTime: Long? = null,
  val localStartTime: HealthLocalDateTime? = null,
  val localEndTime: HealthLocalDateTime? = null
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TimeRangeFilter {
      // Nullable casts let a null slot through as an absent bound, but the list must still have
      // four entries. For example, [0, null, null, null] gives only a start time of 0.
      val startTime = pigeonVar_list[0] as Long?
      val endTime = pigeonVar_list[1] as Long?
      val localStartTime = pigeonVar_list[2] as HealthLocalDateTime?
      val localEndTime = pigeonVar_list[3] as HealthLocalDateTime?
      return TimeRangeFilter(startTime, endTime, localStartTime, localEndTime)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      startTime,
      endTime,
      localStartTime,
      localEndTime,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is TimeRangeFilter) {
      return false
    }
    if (this === other) {
      return true
    }
    return DeepEquals.deepEquals(toList(), other.toList())}

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "AndroidHealthConnectTimeRangeFilter(startTime=$startTime, endTime=$endTime, localStartTime=$localStartTime, localEndTime=$localEndTime)"
}
