/*
 * The haptic pattern types that IOSHapticsApi carries (iOS Core Haptics; Android answers with
 * NoOpSensorSink), as ExtendedMessageCodec writes and reads them.
 */
package app.pigeon

/**
 * Raw 0 and 1 are the encoded values, and ofRaw answers null for any other number.
 */
enum class IOSHapticEventType(val raw: Int) {
  TRANSIENT(0),
  CONTINUOUS(1);

  companion object {
    fun ofRaw(raw: Int): IOSHapticEventType? = values().firstOrNull { it.raw == raw }
  }
}

/**
 * Raw values run 0 to 4 in declaration order, and ofRaw returns null outside that range.
 */
enum class IOSHapticDynamicParameterId(val raw: Int) {
  INTENSITY_CONTROL(0),
  SHARPNESS_CONTROL(1),
  ATTACK_TIME_CONTROL(2),
  DECAY_TIME_CONTROL(3),
  RELEASE_TIME_CONTROL(4);

  companion object {
    fun ofRaw(raw: Int): IOSHapticDynamicParameterId? = values().firstOrNull { it.raw == raw }
  }
}

/**
 * List order is timeMs then value, and fromList casts each entry, so a Long or Double in the wrong
 * slot throws.
 */
data class IOSHapticParameterCurveControlPoint(val timeMs: Long, val value: Double) {
  fun toList(): List<Any?> = listOf(timeMs, value)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IOSHapticParameterCurveControlPoint =
      IOSHapticParameterCurveControlPoint(pigeonVar_list[0] as Long, pigeonVar_list[1] as Double)
  }
}

/**
 * events comes first and parameterCurves second, the order that both toList and fromList rely on.
 */
data class IOSHapticPattern(val events: List<IOSHapticEvent>, val parameterCurves: List<IOSHapticParameterCurve>) {
  fun toList(): List<Any?> = listOf(events, parameterCurves)

  companion object {
    // Generic casts are unchecked at runtime, so the element types of the two lists are not
    // verified here. A wrong element only fails later, when it is read as an event or a curve.
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): IOSHapticPattern =
      IOSHapticPattern(pigeonVar_list[0] as List<IOSHapticEvent>, pigeonVar_list[1] as List<IOSHapticParameterCurve>)
  }
}
