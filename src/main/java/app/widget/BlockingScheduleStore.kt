/*
 * Persists blocking schedules in a private SharedPreferences file, with one group of id-prefixed
 * keys per schedule and an "ids" set that lists them. Construction first moves any legacy
 * sleep-mode window into the store as the "sleep-mode" schedule. load rebuilds an entry only when
 * its id is listed and every stored field is valid, so loadAll quietly drops broken entries. save
 * and remove each rewrite the id set and that entry's keys in one committed edit.
 */
package app.widget

import android.content.Context
import android.content.SharedPreferences

class BlockingScheduleStore(context: Context) {
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("blocking_schedules", Context.MODE_PRIVATE)

    init {
        migrateSleepMode()
    }

    /**
     * Sorting by id keeps the order stable across calls, and entries that load rejects are left
     * out.
     */
    fun loadAll(): List<BlockingSchedule> = ids.sorted().mapNotNull { load(it) }

    fun load(id: String): BlockingSchedule? {
        if (id !in ids) return null
        val start = prefs.getInt(key(id, "start_minute_of_day"), -1)
        val end = prefs.getInt(key(id, "end_minute_of_day"), -1)
        // Minutes must lie in 0..1439 and differ; the -1 default for a missing key fails this
        // check, and so does a start equal to the end.
        if (start !in minuteOfDayRange || end !in minuteOfDayRange || start == end) return null
        val presentation = prefs.getString(key(id, "presentation"), null)
            ?.let { raw -> PresentationType.entries.find { it.name == raw } }
            ?: return null
        return BlockingSchedule(
            id = id,
            window = BlockingWindow(startMinuteOfDay = start, endMinuteOfDay = end),
            presentation = presentation,
            pausedUntilMillis = prefs.takeIf { it.contains(key(id, "paused_until_millis")) }
                ?.getLong(key(id, "paused_until_millis"), 0L),
        )
    }

    fun save(schedule: BlockingSchedule): Boolean {
        val editor = prefs.edit()
            .putStringSet("ids", ids + schedule.id)
            .putInt(key(schedule.id, "start_minute_of_day"), schedule.window.startMinuteOfDay)
            .putInt(key(schedule.id, "end_minute_of_day"), schedule.window.endMinuteOfDay)
            .putString(key(schedule.id, "presentation"), schedule.presentation.name)
        // A null pause deletes the key, so load reads it back as null rather than 0.
        if (schedule.pausedUntilMillis == null) {
            editor.remove(key(schedule.id, "paused_until_millis"))
        } else {
            editor.putLong(key(schedule.id, "paused_until_millis"), schedule.pausedUntilMillis)
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit()
    }

    fun remove(id: String): Boolean {
        val editor = prefs.edit()
            .putStringSet("ids", ids - id)
        listOf(
            "start_minute_of_day",
            "end_minute_of_day",
            "presentation",
            "paused_until_millis",
        ).forEach { suffix -> editor.remove(key(id, suffix)) }
        return editor.commit()
    }

    // Moves the old single sleep-mode window into this store and clears the old preferences.
    private fun migrateSleepMode() {
        context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE).let { sleepPrefs ->
            if (sleepPrefs.all.isEmpty()) return
            val start = sleepPrefs.getInt("start_minute_of_day", -1)
            val end = sleepPrefs.getInt("end_minute_of_day", -1)
            if (start in minuteOfDayRange && end in minuteOfDayRange && start != end) {
                save(
                    BlockingSchedule(
                        id = LEGACY_SLEEP_ID,
                        window = BlockingWindow(startMinuteOfDay = start, endMinuteOfDay = end),
                        presentation = PresentationType.SLEEP,
                        pausedUntilMillis = sleepPrefs.takeIf { it.contains("paused_until_millis") }
                            ?.getLong("paused_until_millis", 0L),
                    ),
                )
            }
            // The legacy file is cleared even when its window was invalid, so the next
            // construction finds it empty and returns early.
            sleepPrefs.edit().clear().commit()
        }
    }

    private val ids: Set<String>
        get() = prefs.getStringSet("ids", emptySet())?.toSet().orEmpty()

    private fun key(id: String, suffix: String): String = "$id.$suffix"

    private companion object {
        val minuteOfDayRange = 0..<1440
        const val LEGACY_PREFS_NAME = "sleep_mode_window"
        const val LEGACY_SLEEP_ID = "sleep-mode"
    }
}
