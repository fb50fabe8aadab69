/*
 * Moves one haptic composition step across the Flutter channel as the three-element list
 * [primitive, scale, delayMs]. fromList rebuilds the step in the same order that toList writes it.
 */
package app.pigeon

/** One step of an Android haptic composition: a primitive, its scale and a delay in milliseconds. */
data class AndroidHapticCompositionStep (
  val primitive: AndroidHapticPrimitive,
  val scale: Double,
  val delayMs: Long

) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AndroidHapticCompositionStep {
      // All three elements must be present and non-null; for [p, 0.5, 20L], the step gets scale
      // 0.5 and a 20 ms delay.
      val primitive = pigeonVar_list[0] as AndroidHapticPrimitive
      val scale = pigeonVar_list[1] as Double
      val delayMs = pigeonVar_list[2] as Long
      return AndroidHapticCompositionStep(primitive, scale, delayMs)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      primitive,
      scale,
      delayMs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidHapticCompositionStep) {
      return false
    }
    if (this === other) {
      return true
    }
    // Once the type and identity checks pass, equality is decided by DeepEquals.deepEquals over
    // both lists.
    return DeepEquals.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
