/*
 * Bundles an object type, an optional predicate, a limit and sort descriptors, converting through
 * the list [sampleType, predicate, limit, sortDescriptors]. The predicate stays an object in that
 * list, so deepEquals falls through to == on it and uses QueryPredicate's own equals.
 */
package app.pigeon

data class SampleQuery (
  val sampleType: IOSHKObjectType,
  val predicate: QueryPredicate? = null,
  val limit: Long,
  val sortDescriptors: List<IOSNSSortDescriptor>
)
 {
  fun asList(): List<Any?> {
    return listOf(sampleType, predicate, limit, sortDescriptors)
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SampleQuery {
      val sampleType = pigeonVar_list[0] as IOSHKObjectType
      val predicate = pigeonVar_list[1] as QueryPredicate?
      val limit = pigeonVar_list[2] as Long
      // The index order here must match asList, because each slot is cast by its position.
      val sortDescriptors = pigeonVar_list[3] as List<IOSNSSortDescriptor>
      return SampleQuery(sampleType, predicate, limit, sortDescriptors)
    }
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SampleQuery) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String =
    "IOSHKSampleQuery(sampleType=$sampleType, predicate=$predicate, limit=$limit, sortDescriptors=$sortDescriptors)"
}
