/*
 * Packs the four app-blocking permission flags into a positional list that crosses the Flutter
 * channel, and rebuilds them from such a list. toList and fromList share one index order, and
 * equality and hashing run on that list rather than on the fields directly.
 */
package app.pigeon

/** Status of the permissions used by Android app blocking. */
data class AndroidAppBlockingPermissionStatus (
  val isSupported: Boolean,
  val usageAccessGranted: Boolean,
  val displayOverOtherAppsGranted: Boolean,
  val exactAlarmsGranted: Boolean

) {
  companion object {
    /**
     * For [true, false, true, false], isSupported is true, usageAccessGranted false,
     * displayOverOtherAppsGranted true and exactAlarmsGranted false; a null element throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): AndroidAppBlockingPermissionStatus {
      val isSupported = pigeonVar_list[0] as Boolean
      val usageAccessGranted = pigeonVar_list[1] as Boolean
      val displayOverOtherAppsGranted = pigeonVar_list[2] as Boolean
      val exactAlarmsGranted = pigeonVar_list[3] as Boolean
      return AndroidAppBlockingPermissionStatus(isSupported, usageAccessGranted, displayOverOtherAppsGranted, exactAlarmsGranted)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      isSupported,
      usageAccessGranted,
      displayOverOtherAppsGranted,
      exactAlarmsGranted,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is AndroidAppBlockingPermissionStatus) {
      return false
    }
    if (this === other) {
      return true
    }
    // Once the type check and the identity shortcut pass, the objects are compared through
    // AppBlockingPigeonUtils.deepEquals on both list forms.
    return AppBlockingPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
