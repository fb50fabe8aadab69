/*
 * Holds optional day, hour and minute values and turns them into a three-item list in that order,
 * and back, so a message codec can carry them. Equality and hashing compare those lists, not the
 * fields.
 */
package app.pigeon

/** Date components (day, hour, minute). */
data class IOSDateComponents (
  val day: Long? = null,
  val hour: Long? = null,
  val minute: Long? = null
) {
  @Suppress("UNCHECKED_CAST")
  fun toList(): List<Any?> {
    return listOf(
      day,
      hour,
      minute,
    )
  }
  companion object {
    @Suppress("LocalVariableName")
    fun fromList(list: List<Any?>): IOSDateComponents {
      // The list needs at least three items, each a Long or null; a shorter list or any other type
      // throws.
      val day = list[0] as Long?
      val hour = list[1] as Long?
      val minute = list[2] as Long?
      return IOSDateComponents(day, hour, minute)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSDateComponents) {
      return false
    }
    if (this === other) {
      return true
    }
    return IosHealthKitPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
