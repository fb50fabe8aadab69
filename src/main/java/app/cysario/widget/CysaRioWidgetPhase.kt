/*
 * The three pages of the mood-log widget: the mood picker, a mood just logged, and its
 * confirmation.
 */
package app.cysario.widget

enum class CysaRioWidgetPhase { PICKER, LOGGED, CONFIRMATION }
