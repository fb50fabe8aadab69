/*
 * Holds one timestamped entry of a pet widget timeline, with the background, pose, text and layer
 * ids to show from atMs onward.
 */
package app.widget

data class PetWidgetTimelineEntry(
  val atMs: Long,
  val backgroundId: String,
  val poseId: String?,
  val micropetId: String?,
  val overlay: String,
  val theme: String,
  val energy: Int?,
  val maxEnergy: Int?,
  val ctaText: String?,
  val speechText: String?,
  val titleText: String?,
  val fullFrameId: String?,
  val giftLayerId: String?,
  val tapSource: String?,
  val shadeMultiplyRgb: Int?,
  val wonderlandBig: Boolean
)
