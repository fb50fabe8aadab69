/*
 * Holds an optional time zone string for HealthKit objects. It is sent as a one-item list, and
 * equality and hashing compare that list.
 */
package app.pigeon

/** Metadata attached to iOS HealthKit objects. */
data class IOSHKMetadata (
  val timeZone: String?
) {
  @Suppress("UNCHECKED_CAST")
  fun toList(): List<Any?> {
    return listOf(
      timeZone,
    )
  }
  companion object {
    @Suppress("LocalVariableName")
    fun fromList(list: List<Any?>): IOSHKMetadata {
      // Index 0 must be a String or null. An empty list throws.
      val timeZone = list[0] as String?
      return IOSHKMetadata(timeZone)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKMetadata) {
      return false
    }
    if (this === other) {
      return true
    }
    return IosHealthKitPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
