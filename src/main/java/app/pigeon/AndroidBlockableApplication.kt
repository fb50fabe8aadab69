/*
 * Holds one blockable app as a four-element positional list for the Flutter channel. fromList and
 * toList convert it using the same index order. Equality goes through
 * AppBlockingPigeonUtils.deepEquals on that list.
 */
package app.pigeon

/**
 * An app that can be blocked.
 *
 * `iconPng` holds the app's icon as PNG bytes, or null.
 */
data class AndroidBlockableApplication (
  val packageName: String,
  val displayName: String,
  val iconPng: ByteArray? = null,
  val isAllowed: Boolean

) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AndroidBlockableApplication {
      val packageName = pigeonVar_list[0] as String
      val displayName = pigeonVar_list[1] as String
      // Index 2 is the only element that may be null; the others throw on null or on a wrong type.
      val iconPng = pigeonVar_list[2] as ByteArray?
      val isAllowed = pigeonVar_list[3] as Boolean
      return AndroidBlockableApplication(packageName, displayName, iconPng, isAllowed)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      packageName,
      displayName,
      iconPng,
      isAllowed,
    )
  }
  /**
   * Checks the type first, and returns true at once for the same instance before the list forms
   * are compared.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidBlockableApplication) {
      return false
    }
    if (this === other) {
      return true
    }
    return AppBlockingPigeonUtils.deepEquals(toList(), other.toList())  }

  /** Hashes the icon bytes by content, as equals compares them. */
  override fun hashCode(): Int = java.util.Arrays.deepHashCode(toList().toTypedArray())
}
