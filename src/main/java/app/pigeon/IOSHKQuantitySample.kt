/*
 * Holds one sample: a uuid, a type, start and end dates as Longs, an IOSHKQuantity, a source
 * revision and metadata, mapped to and from a seven-element list in that order. Equality compares
 * the lists through HealthKitDeepEquals, while hashCode uses the list's own hashCode.
 */
package app.pigeon

data class IOSHKQuantitySample (
  val uuid: String,
  val quantityType: IOSHKObjectType,
  val startDate: Long,
  val endDate: Long,
  val quantity: IOSHKQuantity,
  val sourceRevision: IOSHKSourceRevision,
  val metadata: IOSHKMetadata
)
{
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      quantityType,
      startDate,
      endDate,
      quantity,
      sourceRevision,
      metadata,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKQuantitySample) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitDeepEquals.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    // Every slot is cast without a null case, so the list must have seven non-null entries of the
    // listed types.
    fun fromList(pigeonVar_list: List<Any?>): IOSHKQuantitySample {
      val uuid = pigeonVar_list[0] as String
      val quantityType = pigeonVar_list[1] as IOSHKObjectType
      val startDate = pigeonVar_list[2] as Long
      val endDate = pigeonVar_list[3] as Long
      val quantity = pigeonVar_list[4] as IOSHKQuantity
      val sourceRevision = pigeonVar_list[5] as IOSHKSourceRevision
      val metadata = pigeonVar_list[6] as IOSHKMetadata
      return IOSHKQuantitySample(uuid, quantityType, startDate, endDate, quantity, sourceRevision, metadata)
    }
  }
}
