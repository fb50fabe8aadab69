/*
 * Models one blocking schedule with its daily window, presentation and an optional pause end in
 * milliseconds, which callers test against a given time or keep from a previously stored entry.
 */
package app.widget

data class BlockingSchedule(
    val id: String,
    val window: BlockingWindow,
    val presentation: PresentationType,
    val pausedUntilMillis: Long? = null,
) {
    /**
     * False when there is no pause; at exactly pausedUntilMillis the pause has already ended.
     */
    fun isPausedAt(atMillis: Long): Boolean {
        val pausedUntil = pausedUntilMillis ?: return false
        return atMillis < pausedUntil
    }

    // Carries over the pause of an existing schedule only while its window and presentation are unchanged.
    fun withPauseFrom(existing: BlockingSchedule?): BlockingSchedule {
        val preservedPause = existing?.takeIf {
            it.window == window && it.presentation == presentation
        }?.pausedUntilMillis
        return copy(pausedUntilMillis = preservedPause)
    }

    override fun toString(): String =
        "BlockingSchedule(id=$id, window=$window, presentation=$presentation, pausedUntilMillis=$pausedUntilMillis)"
}
