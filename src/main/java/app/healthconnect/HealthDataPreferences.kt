/*
 * Reads and clears the set of asked health permission names held in a private preferences file.
 */
package app.healthconnect

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences-backed store for tracking which health permissions
 * have been asked.
 */
class HealthDataPreferences(private val context: Context) {
  fun getAskedPermissions(): Set<String> {
    // A missing key yields an empty set, and toSet returns a separate set rather than the one held
    // by SharedPreferences.
    return prefs().getStringSet(KEY_ASKED_READ_PERMISSION_SET, null)?.toSet() ?: emptySet()
  }

  fun clearAll() {
    prefs().edit().clear().apply()
  }

  fun prefs(): SharedPreferences {
    return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
  }

  companion object {
    private const val FILE_NAME = "health_data_bridge"
    private const val KEY_ASKED_READ_PERMISSION_SET = "asked_read_permission_set"
  }
}
