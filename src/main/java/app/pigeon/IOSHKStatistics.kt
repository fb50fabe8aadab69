/*
 * Carries one statistics record across the Flutter channel as a four-element list, and fromList
 * and toList convert by fixed position. Equality and hashing both work on that list form.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 *
 * HKStatistics
 */
data class IOSHKStatistics (
  val quantityType: IOSHKObjectType,
  val startDate: Long,
  val endDate: Long,
  val sumQuantity: IOSHKQuantity? = null

) {
  companion object {
    /**
     * Expects indices 0 to 3 in the order toList writes them; index 3 may be null, and the others
     * throw on null or a wrong type.
     */
    fun fromList(pigeonVar_list: List<Any?>): IOSHKStatistics {
      val quantityType = pigeonVar_list[0] as IOSHKObjectType
      val startDate = pigeonVar_list[1] as Long
      val endDate = pigeonVar_list[2] as Long
      val sumQuantity = pigeonVar_list[3] as IOSHKQuantity?
      return IOSHKStatistics(quantityType, startDate, endDate, sumQuantity)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      quantityType,
      startDate,
      endDate,
      sumQuantity,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKStatistics) {
      return false
    }
    if (this === other) {
      return true
    }
    // Once the type check and the identity shortcut pass, the field comparison is done by
    // HealthKitPigeonUtils.deepEquals on both list forms.
    return HealthKitPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
