/*
 * Holds one workout record as a message value and converts it to and from a six-entry positional
 * list. The order is uuid, activity type, start date, end date, source revision, metadata, and
 * asList and fromList must keep it identical. Equality compares the two lists with
 * PigeonUtils.deepEquals, and hashCode reuses the same list.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
class IOSHKWorkout(
        val uuid: String,
        val workoutActivityType: Long,
        val startDate: Long,
        val endDate: Long,
        val sourceRevision: IOSHKSourceRevision,
        val metadata: IOSHKMetadata
) {
  fun asList(): List<Any?> {
    return listOf<Any?>(
            uuid,
            workoutActivityType,
            startDate,
            endDate,
            sourceRevision,
            metadata,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKWorkout) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(asList(), other.asList())
  }

  /**
   * Built from the same list that equals compares, so every field takes part in both.
   */
  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String = "IOSHKWorkout(uuid=$uuid, workoutActivityType=$workoutActivityType, startDate=$startDate, endDate=$endDate, sourceRevision=$sourceRevision, metadata=$metadata)"

  companion object {
    @Suppress("LocalVariableName")
    fun fromList(pigeonVar_list: List<Any?>): IOSHKWorkout {
      // Each slot is cast with no null handling, so a list shorter than six entries, a null, or a
      // value of another type throws before any object is built.
      val uuid = pigeonVar_list[0] as String
      val workoutActivityType = pigeonVar_list[1] as Long
      val startDate = pigeonVar_list[2] as Long
      val endDate = pigeonVar_list[3] as Long
      val sourceRevision = pigeonVar_list[4] as IOSHKSourceRevision
      val metadata = pigeonVar_list[5] as IOSHKMetadata
      return IOSHKWorkout(uuid, workoutActivityType, startDate, endDate, sourceRevision, metadata)
    }
  }
}
