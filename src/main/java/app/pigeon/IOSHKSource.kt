/*
 * Pairs a source name with its bundle identifier and converts the pair to and from a two-entry
 * list, name first. Both slots must be non-null strings, or fromList throws.
 */
package app.pigeon

data class IOSHKSource (
  val name: String,
  val bundleIdentifier: String
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IOSHKSource {
      val name = pigeonVar_list[0] as String
      val bundleIdentifier = pigeonVar_list[1] as String
      return IOSHKSource(name, bundleIdentifier)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      name,
      bundleIdentifier,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKSource) {
      return false
    }
    if (this === other) {
      return true
    }
    // Equality is checked by HealthKitPigeonUtils.deepEquals over both list forms.
    return HealthKitPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "IOSHKSource(name=$name, bundleIdentifier=$bundleIdentifier)"
}
