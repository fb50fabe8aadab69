/*
 * Wraps an IOSHKSource with an optional version and product type and converts them to and from a
 * three-entry list. The source slot holds the object itself, so fromList casts it directly rather
 * than decoding a nested list.
 */
package app.pigeon

data class IOSHKSourceRevision (
  val source: IOSHKSource,
  val version: String? = null,
  val productType: String? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IOSHKSourceRevision {
      val source = pigeonVar_list[0] as IOSHKSource
      val version = pigeonVar_list[1] as String?
      val productType = pigeonVar_list[2] as String?
      return IOSHKSourceRevision(source, version, productType)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      source,
      version,
      productType,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IOSHKSourceRevision) {
      return false
    }
    if (this === other) {
      return true
    }
    // Equality is checked by HealthKitPigeonUtils.deepEquals on both list forms.
    return HealthKitPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String = "IOSHKSourceRevision(source=$source, version=$version, productType=$productType)"
}
