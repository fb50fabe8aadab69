/*
 * Holds a dynamic-parameter curve made of a parameter id, a time in milliseconds and a list of
 * control points. It is exchanged as a three-entry list in that order by asList and fromList.
 * Equality compares the lists with IOSHapticsPigeonUtils.deepEquals, and hashCode reuses the list's
 * hash.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
class IOSHapticParameterCurve(
        val parameter: IOSHapticDynamicParameterId,
        val timeMs: Long,
        val points: List<IOSHapticParameterCurveControlPoint>
) {
  fun asList(): List<Any?> {
    return listOf<Any?>(
            parameter,
            timeMs,
            points,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSHapticParameterCurve) {
      return false
    }
    if (this === other) {
      return true
    }
    return IOSHapticsPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String = "IOSHapticParameterCurve(parameter=$parameter, timeMs=$timeMs, points=$points)"

  companion object {
    @Suppress("LocalVariableName", "UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): IOSHapticParameterCurve {
      val parameter = pigeonVar_list[0] as IOSHapticDynamicParameterId
      val timeMs = pigeonVar_list[1] as Long
      // This checks only that slot 2 is a List: an empty list is accepted, and element types are
      // not verified until read.
      val points = pigeonVar_list[2] as List<IOSHapticParameterCurveControlPoint>
      return IOSHapticParameterCurve(parameter, timeMs, points)
    }
  }
}
