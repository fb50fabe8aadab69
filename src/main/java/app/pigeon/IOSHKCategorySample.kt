/*
 * Wraps one HealthKit category sample (id, type, start and end, value, source revision and
 * metadata) as a seven-item list in a fixed order, and rebuilds it from one. Equality and hashing
 * compare those lists.
 */
package app.pigeon

/** Wrapper for `HKCategorySample`. */
data class IOSHKCategorySample (
  val uuid: String,
  val categoryType: IOSHKObjectType,
  val startDate: Long,
  val endDate: Long,
  val value: Long,
  val sourceRevision: IOSHKSourceRevision,
  val metadata: IOSHKMetadata
) {
  @Suppress("UNCHECKED_CAST")
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      categoryType,
      startDate,
      endDate,
      value,
      sourceRevision,
      metadata,
    )
  }
  companion object {
    @Suppress("LocalVariableName")
    fun fromList(list: List<Any?>): IOSHKCategorySample {
      // Indices here must match the order in toList. Items 1, 5 and 6 must already be decoded
      // IOSHKObjectType, IOSHKSourceRevision and IOSHKMetadata objects; a raw list there fails the
      // cast.
      val uuid = list[0] as String
      val categoryType = list[1] as IOSHKObjectType
      val startDate = list[2] as Long
      val endDate = list[3] as Long
      val value = list[4] as Long
      val sourceRevision = list[5] as IOSHKSourceRevision
      val metadata = list[6] as IOSHKMetadata
      return IOSHKCategorySample(uuid, categoryType, startDate, endDate, value, sourceRevision, metadata)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKCategorySample) {
      return false
    }
    if (this === other) {
      return true
    }
    return IosHealthKitPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
