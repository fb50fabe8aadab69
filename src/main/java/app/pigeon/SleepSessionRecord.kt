/*
 * Carries one sleep session (its two times with optional zone offsets, its metadata and its stage
 * list) as a six-entry positional list. fromList reads indices 0 to 5 and toList writes them back
 * in that same order, so the two must change together.
 */
package app.pigeon

data class SleepSessionRecord (
  val startTime: Long,
  val startZoneOffset: Long? = null,
  val endTime: Long,
  val endZoneOffset: Long? = null,
  val metadata: HealthMetadata,
  val stages: List<SleepSessionRecordStage>
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SleepSessionRecord {
      // A null in a non-nullable slot such as 0 or 2 makes the cast throw, while slots 1 and 3
      // accept null as an absent offset.
      val startTime = pigeonVar_list[0] as Long
      val startZoneOffset = pigeonVar_list[1] as Long?
      val endTime = pigeonVar_list[2] as Long
      val endZoneOffset = pigeonVar_list[3] as Long?
      val metadata = pigeonVar_list[4] as HealthMetadata
      val stages = pigeonVar_list[5] as List<SleepSessionRecordStage>
      return SleepSessionRecord(startTime, startZoneOffset, endTime, endZoneOffset, metadata, stages)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      startTime,
      startZoneOffset,
      endTime,
      endZoneOffset,
      metadata,
      stages,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SleepSessionRecord) {
      return false
    }
    if (this === other) {
      return true
    }
    return DeepEquals.deepEquals(toList(), other.toList())}

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "AndroidHealthConnectSleepSessionRecord(startTime=$startTime, startZoneOffset=$startZoneOffset, endTime=$endTime, endZoneOffset=$endZoneOffset, metadata=$metadata, stages=$stages)"
}
