/*
 * Pairs a Double value with an IOSHKUnit and converts to and from a two-element list in that
 * order; equality compares those lists through HealthKitDeepEquals, and hashing uses the list's
 * hash.
 */
package app.pigeon

data class IOSHKQuantity (
  val value: Double,
  val unit: IOSHKUnit
)
{
  fun toList(): List<Any?> {
    return listOf(
      value,
      unit,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKQuantity) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitDeepEquals.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IOSHKQuantity {
      val value = pigeonVar_list[0] as Double
      val unit = pigeonVar_list[1] as IOSHKUnit
      return IOSHKQuantity(value, unit)
    }
  }
}
