/*
 * Describes a statistics collection query as a five-element positional list for the Flutter
 * channel. fromList rebuilds the query from that list, and toList writes it back in the same
 * order. equals and hashCode both work on the list form, so adding or reordering a field means
 * changing all four members together.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 *
 * HKStatisticsCollectionQuery
 */
data class IOSHKStatisticsCollectionQuery (
  val quantityType: IOSHKObjectType,
  val quantitySamplePredicate: QueryPredicate? = null,
  val options: List<IOSHKStatisticsOptions>,
  val anchorDate: Long,
  val intervalComponents: IOSDateComponents

) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IOSHKStatisticsCollectionQuery {
      val quantityType = pigeonVar_list[0] as IOSHKObjectType
      // Only the predicate at index 1 may be null; the other elements throw when they are null or
      // of another type.
      val quantitySamplePredicate = pigeonVar_list[1] as QueryPredicate?
      val options = pigeonVar_list[2] as List<IOSHKStatisticsOptions>
      val anchorDate = pigeonVar_list[3] as Long
      val intervalComponents = pigeonVar_list[4] as IOSDateComponents
      return IOSHKStatisticsCollectionQuery(quantityType, quantitySamplePredicate, options, anchorDate, intervalComponents)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      quantityType,
      quantitySamplePredicate,
      options,
      anchorDate,
      intervalComponents,
    )
  }
  /**
   * Checks the type first and then identity, and only after that compares both list forms with
   * HealthKitPigeonUtils.deepEquals.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKStatisticsCollectionQuery) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
