/*
 * Bundles the metrics, time range filter, period and data origin filter of a grouped aggregation
 * request, and converts them to and from a four-entry list in that order.
 */
package app.pigeon

class AndroidHealthConnectAggregateGroupByPeriodRequest(
    val metrics: List<AndroidHealthConnectAggregateMetric>,
    val timeRangeFilter: AndroidHealthConnectTimeRangeFilter,
    val timeRangeSlicer: AndroidHealthConnectPeriod,
    val dataOriginFilter: List<AndroidHealthConnectDataOrigin>
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AndroidHealthConnectAggregateGroupByPeriodRequest {
      // All four fields are non-nullable, so a null at any position makes its cast throw, and a
      // shorter list throws on indexing.
      val metrics = pigeonVar_list[0] as List<AndroidHealthConnectAggregateMetric>
      val timeRangeFilter = pigeonVar_list[1] as AndroidHealthConnectTimeRangeFilter
      val timeRangeSlicer = pigeonVar_list[2] as AndroidHealthConnectPeriod
      val dataOriginFilter = pigeonVar_list[3] as List<AndroidHealthConnectDataOrigin>
      return AndroidHealthConnectAggregateGroupByPeriodRequest(metrics, timeRangeFilter, timeRangeSlicer, dataOriginFilter)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      metrics,
      timeRangeFilter,
      timeRangeSlicer,
      dataOriginFilter,
    )
  }
  /**
   * Equality compares the list forms, so two requests with equal field contents are equal even
   * when they are different instances.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidHealthConnectAggregateGroupByPeriodRequest) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthConnectPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String =
    "AndroidHealthConnectAggregateGroupByPeriodRequest(metrics=$metrics, timeRangeFilter=$timeRangeFilter" +
      ", timeRangeSlicer=$timeRangeSlicer, dataOriginFilter=$dataOriginFilter)"
}
