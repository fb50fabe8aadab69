/*
 * Wraps a single unit string in a one-element list for the Flutter channel and reads it back, with
 * equality and hashing computed on that list.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 *
 * HKUnit
 */
data class IOSHKUnit (
  val unitString: String

) {
  companion object {
    /**
     * Reads index 0 only, so extra elements are ignored; a null or non-string value throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): IOSHKUnit {
      val unitString = pigeonVar_list[0] as String
      return IOSHKUnit(unitString)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      unitString,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKUnit) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthKitPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
