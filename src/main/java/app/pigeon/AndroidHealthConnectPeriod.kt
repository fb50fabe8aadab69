/*
 * Holds years, months and days of a period and turns them into a three-item list in that order,
 * and back, for a message codec. Equality and hashing compare those lists.
 */
package app.pigeon

data class AndroidHealthConnectPeriod(
  val years: Long,
  val months: Long,
  val days: Long,
) {
  @Suppress("UNCHECKED_CAST")
  fun toList(): List<Any?> {
    return listOf(
      years,
      months,
      days,
    )
  }
  companion object {
    @Suppress("LocalVariableName")
    fun fromList(list: List<Any?>): AndroidHealthConnectPeriod {
      // These casts do not allow null, so a null or non-Long item at index 0, 1 or 2 throws.
      val years = list[0] as Long
      val months = list[1] as Long
      val days = list[2] as Long
      return AndroidHealthConnectPeriod(years, months, days)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other !is AndroidHealthConnectPeriod) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthDataPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
