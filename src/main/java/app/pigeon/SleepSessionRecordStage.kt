/*
 * Holds one stage of a sleep session as a start time, an end time and a numeric stage. It converts
 * to and from a three-entry positional list whose order fromList and toList must share.
 */
package app.pigeon

data class SleepSessionRecordStage (
  val startTime: Long,
  val endTime: Long,
  val stage: Long
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SleepSessionRecordStage {
      val startTime = pigeonVar_list[0] as Long
      val endTime = pigeonVar_list[1] as Long
      val stage = pigeonVar_list[2] as Long
      return SleepSessionRecordStage(startTime, endTime, stage)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      startTime,
      endTime,
      stage,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SleepSessionRecordStage) {
      return false
    }
    if (this === other) {
      return true
    }
    // Equality is decided by DeepEquals.deepEquals on both list forms, while hashCode uses the
    // list's own hash.
    return DeepEquals.deepEquals(toList(), other.toList())}

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "AndroidHealthConnectSleepSessionRecordStage(startTime=$startTime, endTime=$endTime, stage=$stage)"
}
