/*
 * Pairs an experiment key with its assigned variant and converts it to and from a two-element
 * list, key first. Equality compares those lists through ExperimentEquality.deepEquals.
 */
package app.pigeon

/// Data classes
data class ExperimentAssignment (
  val experimentKey: String,
  val variant: String
)
{
  fun toList(): List<Any?> {
    return listOf(
      experimentKey,
      variant,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ExperimentAssignment) {
      return false
    }
    if (this === other) {
      return true
    }
    return ExperimentEquality.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
  override fun toString(): String = "ExperimentAssignment(experimentKey=" + experimentKey + ", variant=" + variant + ")"
  companion object {
    /**
     * Both entries must be non-null Strings; anything else at index 0 or 1 throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): ExperimentAssignment {
      val experimentKey = pigeonVar_list[0] as String
      val variant = pigeonVar_list[1] as String
      return ExperimentAssignment(experimentKey, variant)
    }
  }
}
