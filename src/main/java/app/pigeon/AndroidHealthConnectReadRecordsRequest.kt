/*
 * Carries a time range filter, an untyped origin filter list, a sort direction, a page size and an
 * optional page token, mapped to and from a five-element list in that order.
 */
package app.pigeon

data class AndroidHealthConnectReadRecordsRequest (
  val timeRangeFilter: AndroidHealthConnectTimeRangeFilter,
  val dataOriginFilter: List<Any?>,
  val ascendingOrder: Boolean,
  val pageSize: Long,
  val pageToken: String? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      timeRangeFilter,
      dataOriginFilter,
      ascendingOrder,
      pageSize,
      pageToken,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidHealthConnectReadRecordsRequest) {
      return false
    }
    if (this === other) {
      return true
    }
    return DeepEquals.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AndroidHealthConnectReadRecordsRequest {
      val timeRangeFilter = pigeonVar_list[0] as AndroidHealthConnectTimeRangeFilter
      val dataOriginFilter = pigeonVar_list[1] as List<Any?>
      val ascendingOrder = pigeonVar_list[2] as Boolean
      val pageSize = pigeonVar_list[3] as Long
      // pageToken may be null in the list; the other four slots must hold non-null values of their
      // types, or the casts throw.
      val pageToken = pigeonVar_list[4] as String?
      return AndroidHealthConnectReadRecordsRequest(timeRangeFilter, dataOriginFilter, ascendingOrder, pageSize, pageToken)
    }
  }
}
