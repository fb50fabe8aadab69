/*
 * Picks resource ids for the details card's background, shadow and foreground. Outside MORNING one
 * fixed white style is used; in MORNING the mood value picks the theme pair, with 3 and any value
 * other than 1, 2, 4 and 5 falling to the SpacingIds pair.
 */
package app.cysario.widget

import app.widget.ThemeIds

data class CysaRioWidgetDetailsStyle(
  val background: Int,
  val shadow: Int,
  val foreground: Int,
) {
  companion object {
    fun styleFor(mood: Int, period: MoodLevel): CysaRioWidgetDetailsStyle {
      if (period != MoodLevel.MORNING) {
        return CysaRioWidgetDetailsStyle(
          background = android.R.color.white,
          shadow = ThemeIds.primary,
          foreground = ThemeIds.secondary,
        )
      }

      val (background, shadow) =
        when (mood) {
          1 -> ThemeIds.ColorIds.first to ThemeIds.ColorIds.second
          2 -> ThemeIds.ShapeIds.first to ThemeIds.ShapeIds.second
          4 -> ThemeIds.IconIds.first to ThemeIds.IconIds.second
          5 -> ThemeIds.TextIds.first to ThemeIds.TextIds.second
          else -> ThemeIds.SpacingIds.first to ThemeIds.SpacingIds.second
        }

      // Only mood 4 gets the secondary foreground; every other mood uses white.
      val foreground = if (mood == 4) ThemeIds.secondary else android.R.color.white

      return CysaRioWidgetDetailsStyle(
        background = background,
        shadow = shadow,
        foreground = foreground,
      )
    }
  }
}
