/*
 * Translates Health Connect permission name strings into their AndroidHealthConnectPermission
 * values.
 */
package app.healthconnect

import app.pigeon.AndroidHealthConnectPermission

/**
 * Mapping between [AndroidHealthConnectPermission] and Health Connect
 * permission names.
 */
internal object HealthPermissionMapping {
  private val permissionNames = mapOf(
    AndroidHealthConnectPermission.READ_STEPS to "android.permission.health.READ_STEPS",
    AndroidHealthConnectPermission.READ_ACTIVE_CALORIES_BURNED to "android.permission.health.READ_ACTIVE_CALORIES_BURNED",
    AndroidHealthConnectPermission.READ_EXERCISE to "android.permission.health.READ_EXERCISE",
    AndroidHealthConnectPermission.READ_SLEEP to "android.permission.health.READ_SLEEP",
    AndroidHealthConnectPermission.READ_VO2MAX to "android.permission.health.READ_VO2_MAX",
  )

  /**
   * Filters the given permission names down to those in the mapping,
   * returning the matching [AndroidHealthConnectPermission] values.
   */
  fun filterGrantedTypes(grantedNames: Set<String>): List<AndroidHealthConnectPermission> {
    // Keeps each mapped permission whose name appears in the input and returns them in the map's
    // declaration order. For example, {READ_SLEEP name, READ_STEPS name, unknown name} gives
    // [READ_STEPS, READ_SLEEP]. An empty set gives an empty list.
    return permissionNames.filterValues { grantedNames.contains(it) }.keys.toList()
  }
}
