/*
 * Holds aggregate totals for steps, active calories and exercise duration, each possibly absent,
 * plus a list of data origins, exchanged as a four-entry positional list.
 */
package app.pigeon

class AndroidHealthConnectAggregationResult(
    val stepsCountTotal: Long?,
    val activeCaloriesBurnedActiveCaloriesTotal: Double?,
    val exerciseSessionExerciseDurationTotal: Long?,
    val dataOrigins: List<AndroidHealthConnectDataOrigin>
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AndroidHealthConnectAggregationResult {
      // Positions 0 to 2 may be null and stay null, but position 3 must hold a list because
      // dataOrigins is non-nullable.
      val stepsCountTotal = pigeonVar_list[0] as Long?
      val activeCaloriesBurnedActiveCaloriesTotal = pigeonVar_list[1] as Double?
      val exerciseSessionExerciseDurationTotal = pigeonVar_list[2] as Long?
      val dataOrigins = pigeonVar_list[3] as List<AndroidHealthConnectDataOrigin>
      return AndroidHealthConnectAggregationResult(stepsCountTotal, activeCaloriesBurnedActiveCaloriesTotal, exerciseSessionExerciseDurationTotal, dataOrigins)
    }
  }
  /**
   * The order here must mirror fromList; e.g. a result with 500 steps, no calories, 1200 duration
   * and no origins becomes [500, null, 1200, []].
   */
  fun toList(): List<Any?> {
    return listOf(
      stepsCountTotal,
      activeCaloriesBurnedActiveCaloriesTotal,
      exerciseSessionExerciseDurationTotal,
      dataOrigins,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidHealthConnectAggregationResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthConnectPigeonUtils.deepEquals(toList(), other.toList())
  }

  /**
   * The hash is taken from the same list that equality compares.
   */
  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String =
    "AndroidHealthConnectAggregationResult(stepsCountTotal=$stepsCountTotal" +
      ", activeCaloriesBurnedActiveCaloriesTotal=$activeCaloriesBurnedActiveCaloriesTotal" +
      ", exerciseSessionExerciseDurationTotal=$exerciseSessionExerciseDurationTotal" +
      ", dataOrigins=$dataOrigins)"
}
