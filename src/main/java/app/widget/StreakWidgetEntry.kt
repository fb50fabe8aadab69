package app.widget

/**
 * One streak widget timeline entry.
 */
data class StreakWidgetEntry(
  val atMs: Long,
  val fullFrameId: String?,
  val backgroundId: String?,
  val thoughtBubbleId: String?,
  val poseId: String?,
  val text: String?,
  val streak: Int?,
  val badgeIconId: String?,
  val backgroundColor: Int?,
  val badgeColor: Int?,
  val badgeTextColor: Int?,
) {
  /**
   * True when the badge icon is a mallet badge, which is drawn inside the badge
   * at text size instead of as a larger icon beside it.
   */
  val isMalletBadge: Boolean
    get() = badgeIconId?.contains("badge_mallet") == true

}
