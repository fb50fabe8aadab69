/*
 * Value record of a blocking session's time window, allowed packages, mode and presentation.
 */
package app.widget

data class AppBlockingSession(
    val startedAtMillis: Long,
    val endAtMillis: Long,
    val allowedPackageNames: Set<String>,
    val source: SessionMode,
    val presentation: PresentationType,
)
