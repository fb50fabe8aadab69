/*
 * Holds one VO2 max reading and converts it to and from a five-entry positional list. The reading
 * has a time, an optional zone offset, a value in millilitres per minute per kilogram, a numeric
 * measurement method and metadata.
 */
package app.pigeon

data class Vo2MaxRecord (
  val time: Long,
  val zoneOffset: Long? = null,
  val vo2MillilitersPerMinuteKilogram: Double,
  val measurementMethod: Long,
  val metadata: HealthMetadata
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): Vo2MaxRecord {
      val time = pigeonVar_list[0] as Long
      val zoneOffset = pigeonVar_list[1] as Long?
      val vo2MillilitersPerMinuteKilogram = pigeonVar_list[2] as Double
      val measurementMethod = pigeonVar_list[3] as Long
      val metadata = pigeonVar_list[4] as HealthMetadata
      return Vo2MaxRecord(time, zoneOffset, vo2MillilitersPerMinuteKilogram, measurementMethod, metadata)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      time,
      zoneOffset,
      vo2MillilitersPerMinuteKilogram,
      measurementMethod,
      metadata,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is Vo2MaxRecord) {
      return false
    }
    if (this === other) {
      return true
    }
    return DeepEquals.deepEquals(toList(), other.toList())}

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "AndroidHealthConnectVo2MaxRecord(time=$time, zoneOffset=$zoneOffset, vo2MillilitersPerMinuteKilogram=$vo2MillilitersPerMinuteKilogram, measurementMethod=$measurementMethod, metadata=$metadata)"
}
