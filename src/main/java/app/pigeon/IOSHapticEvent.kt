/*
 * Holds one haptic event as a message value and converts it to and from a five-entry list ordered
 * type, time, duration, intensity and sharpness. asList and fromList must agree on that order.
 * Equality compares the lists through IOSHapticsPigeonUtils.deepEquals, and hashCode uses the
 * list's hash.
 */
package app.pigeon

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
class IOSHapticEvent(
        val type: IOSHapticEventType,
        val timeMs: Long,
        val durationMs: Long,
        val intensity: Double,
        val sharpness: Double
) {
  fun asList(): List<Any?> {
    return listOf<Any?>(
            type,
            timeMs,
            durationMs,
            intensity,
            sharpness,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is IOSHapticEvent) {
      return false
    }
    if (this === other) {
      return true
    }
    return IOSHapticsPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String = "IOSHapticEvent(type=$type, timeMs=$timeMs, durationMs=$durationMs, intensity=$intensity, sharpness=$sharpness)"

  companion object {
    @Suppress("LocalVariableName")
    fun fromList(pigeonVar_list: List<Any?>): IOSHapticEvent {
      // Every slot is cast without null handling, so a short list, a null or a wrong type throws.
      // Intensity and sharpness must arrive as Double, because a boxed Long in those slots fails
      // the cast.
      val type = pigeonVar_list[0] as IOSHapticEventType
      val timeMs = pigeonVar_list[1] as Long
      val durationMs = pigeonVar_list[2] as Long
      val intensity = pigeonVar_list[3] as Double
      val sharpness = pigeonVar_list[4] as Double
      return IOSHapticEvent(type, timeMs, durationMs, intensity, sharpness)
    }
  }
}
