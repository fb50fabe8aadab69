/*
 * Holds one period's aggregation result with its start and end, and converts it to and from a
 * three-element positional list. The order is result, then startTime, then endTime, and toList and
 * fromList must keep it. Equality compares those lists, and hashCode hashes the same list.
 */
package app.pigeon

/** Aggregation result for a single period. */
data class GroupedAggregationResult (
  val result: AndroidHealthConnectAggregationResult,
  /** Start of this period. */
  val startTime: HealthLocalDateTime,
  /** End of this period. */
  val endTime: HealthLocalDateTime
)
{
  fun toList(): List<Any?> {
    return listOf(
      result,
      startTime,
      endTime,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is GroupedAggregationResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return DeepEquals.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
  override fun toString(): String = "AndroidHealthConnectAggregationResultGroupedByPeriod(result=" + result + ", startTime=" + startTime + ", endTime=" + endTime + ")"
  companion object {
    /**
     * Each cast throws on a missing, null or wrongly typed entry, so indices 0 to 2 must hold
     * exactly these three types; any further entries are ignored.
     */
    fun fromList(pigeonVar_list: List<Any?>): GroupedAggregationResult {
      val result = pigeonVar_list[0] as AndroidHealthConnectAggregationResult
      val startTime = pigeonVar_list[1] as HealthLocalDateTime
      val endTime = pigeonVar_list[2] as HealthLocalDateTime
      return GroupedAggregationResult(result, startTime, endTime)
    }
  }
}
