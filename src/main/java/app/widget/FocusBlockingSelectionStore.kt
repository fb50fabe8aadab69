/*
 * Persists a set of allowed package names in private shared preferences, tagged with a schema
 * version. A read returns an empty set unless the stored version matches the current one.
 */
package app.widget

import android.content.Context

internal class FocusBlockingSelectionStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(
        FOCUS_BLOCKING_SELECTION_PREFS_NAME,
        Context.MODE_PRIVATE,
    )

    fun getAllowedPackageNames(): Set<String> {
        val schemaVersion = prefs.getInt(KEY_SCHEMA_VERSION, 0)
        // A missing version reads as 0 and never matches, so nothing saved yet reads as an empty
        // selection.
        if (schemaVersion != FOCUS_BLOCKING_SCHEMA_VERSION) return emptySet()

        // toSet returns a copy, so callers never hold or change the set that preferences returned.
        return prefs.getStringSet(KEY_ALLOWED_PACKAGE_NAMES, emptySet())
            .orEmpty()
            .toSet()
    }

    fun saveAllowedPackageNames(packageNames: Set<String>): Boolean {
        // Version and set go in one synchronous commit, which returns false if the write fails.
        return prefs.edit()
            .putInt(KEY_SCHEMA_VERSION, FOCUS_BLOCKING_SCHEMA_VERSION)
            .putStringSet(KEY_ALLOWED_PACKAGE_NAMES, packageNames)
            .commit()
    }

    companion object {
        private const val FOCUS_BLOCKING_SELECTION_PREFS_NAME = "focus_blocking_selection"
        private const val KEY_SCHEMA_VERSION = "schema_version"
        private const val KEY_ALLOWED_PACKAGE_NAMES = "allowed_package_names"
        private const val FOCUS_BLOCKING_SCHEMA_VERSION = 1
    }
}
