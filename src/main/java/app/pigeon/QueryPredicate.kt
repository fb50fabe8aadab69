/*
 * Groups an optional start and end bound with a list of query options, and round-trips them
 * through [startDate, endDate, options]. Equality compares these lists deeply, and hashCode uses
 * the same list.
 */
package app.pigeon

data class QueryPredicate (
  val startDate: Long? = null,
  val endDate: Long? = null,
  val options: List<IOSHKQueryOptions>
)
 {
  fun asList(): List<Any?> {
    return listOf(startDate, endDate, options)
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): QueryPredicate {
      // Either bound may be null, but index 2 must hold a non-null options list.
      val startDate = pigeonVar_list[0] as Long?
      val endDate = pigeonVar_list[1] as Long?
      val options = pigeonVar_list[2] as List<IOSHKQueryOptions>
      return QueryPredicate(startDate, endDate, options)
    }
  }
  override fun equals(other: Any?): Boolean {
    if (other !is QueryPredicate) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String =
    "IOSHKQueryPredicateForSamples(startDate=$startDate, endDate=$endDate, options=$options)"
}
