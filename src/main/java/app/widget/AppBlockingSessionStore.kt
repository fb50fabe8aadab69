/*
 * Stores at most one blocking session in private shared preferences, one key per field, and
 * rebuilds it on read. A read gives null unless the schema version matches and the window is
 * valid. Missing or unknown mode and presentation names fall back to defaults rather than failing
 * the read. clear removes every key in the file, including the version, so the next getSession
 * returns null.
 */
package app.widget

import android.content.Context

internal class AppBlockingSessionStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(
        FOCUS_BLOCKING_SESSION_PREFS_NAME,
        Context.MODE_PRIVATE,
    )

    fun getSession(): AppBlockingSession? {
        val schemaVersion = prefs.getInt(KEY_SCHEMA_VERSION, 0)
        if (schemaVersion != BLOCKING_SESSION_SCHEMA_VERSION) return null

        val startedAtMillis = prefs.getLong(KEY_STARTED_AT_MILLIS, 0L)
        val endAtMillis = prefs.getLong(KEY_END_AT_MILLIS, 0L)
        // Missing keys read as 0 and fail the first test; start 1000 with end 1000 fails the
        // second and also yields null.
        if (startedAtMillis <= 0L || endAtMillis <= startedAtMillis) return null

        // An unknown or missing name falls back to FOCUS_MODE.
        val sourceName = prefs.getString(KEY_SOURCE, null)
        // "SLEEP_MODE" is stored by older sessions and maps to SCHEDULE.
        val source = sourceName?.let { name ->
            when (name) {
                "SLEEP_MODE" -> SessionMode.SCHEDULE
                else -> SessionMode.entries.firstOrNull { it.name == name }
            } ?: SessionMode.FOCUS_MODE
        } ?: SessionMode.FOCUS_MODE
        val presentationName = prefs.getString(KEY_PRESENTATION, null)
        // With no stored or unknown presentation name, FOCUS_MODE gives FOCUS and SCHEDULE gives
        // SLEEP; this when has no else, so a new SessionMode entry needs a branch here to compile.
        val presentation = presentationName?.let { name ->
            PresentationType.entries.firstOrNull { it.name == name }
        } ?: when (source) {
            SessionMode.FOCUS_MODE -> PresentationType.FOCUS
            SessionMode.SCHEDULE -> PresentationType.SLEEP
        }
        val allowedPackageNames = prefs.getStringSet(KEY_ALLOWED_PACKAGE_NAMES, emptySet())
            .orEmpty()
            .toSet()

        return AppBlockingSession(
            startedAtMillis = startedAtMillis,
            endAtMillis = endAtMillis,
            allowedPackageNames = allowedPackageNames,
            source = source,
            presentation = presentation,
        )
    }

    fun saveSession(session: AppBlockingSession): Boolean {
        // Enum names are stored so getSession can match them by name; renaming an entry makes
        // older stored values fall back to defaults.
        return prefs.edit()
            .putInt(KEY_SCHEMA_VERSION, BLOCKING_SESSION_SCHEMA_VERSION)
            .putLong(KEY_STARTED_AT_MILLIS, session.startedAtMillis)
            .putLong(KEY_END_AT_MILLIS, session.endAtMillis)
            .putStringSet(KEY_ALLOWED_PACKAGE_NAMES, session.allowedPackageNames)
            .putString(KEY_SOURCE, session.source.name)
            .putString(KEY_PRESENTATION, session.presentation.name)
            .commit()
    }

    fun clear(): Boolean {
        return prefs.edit().clear().commit()
    }

    companion object {
        private const val FOCUS_BLOCKING_SESSION_PREFS_NAME = "focus_blocking_session"
        private const val KEY_SCHEMA_VERSION = "schema_version"
        private const val KEY_STARTED_AT_MILLIS = "started_at_millis"
        private const val KEY_END_AT_MILLIS = "end_at_millis"
        private const val KEY_ALLOWED_PACKAGE_NAMES = "allowed_package_names"
        private const val KEY_SOURCE = "source"
        private const val KEY_PRESENTATION = "presentation"
        private const val BLOCKING_SESSION_SCHEMA_VERSION = 1
    }
}
