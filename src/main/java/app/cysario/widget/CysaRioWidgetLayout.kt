/*
 * Sizes and positions widget parts for a given width and height. The aspect ratio picks narrow,
 * medium or large; medium uses a 360 by 225 base and the others 300 by 300, and scale plus
 * centering offsets map base rectangles through scaleBounds. Bounds fields are chosen only by
 * isMedium, so narrow and large share them.
 */
package app.cysario.widget

/**
 * Layout configuration for the Mood Check widget.
 *
 * Handles different widget sizes (narrow, medium, large) and their bounds.
 */
class CysaRioWidgetLayout(
  val width: Float,
  val height: Float,
) {
  private val aspectRatio = width / height
  /**
   * Width 300 by height 300 gives ratio 1, narrow; 360 by 225 gives 1.6, medium; 400 by 200 gives
   * 2, large.
   */
  val isNarrow = aspectRatio < 1.3f
  val isMedium = !isNarrow && aspectRatio < 1.75f
  val isLarge = !isNarrow && !isMedium

  private val baseSize: Float = if (isMedium) 360f else 300f
  private val baseHeight: Float = if (isMedium) 225f else 300f
  /**
   * The smaller factor keeps the whole base area inside; for 400 by 200 on the 300 base, scale is
   * min(1.33, 0.67) = 0.67 and offsetX is (400 - 200) / 2 = 100.
   */
  val scale: Float = minOf(width / baseSize, height / baseHeight)
  val offsetX: Float = ((width - baseSize * scale) / 2f).coerceAtLeast(0f)
  val offsetY: Float = ((height - baseHeight * scale) / 2f).coerceAtLeast(0f)

  val widgetBounds: CardBounds =
    when {
      isNarrow -> {
        // A narrow widget gets a square card; width 250 and height 300 give side 250 at offsetX 0
        // and offsetY 25.
        val size = minOf(width, height)
        CardBounds(offsetX, offsetY, size, size)
      }

      isMedium -> CardBounds(0f, offsetY, width, height - 2f * offsetY)

      else -> CardBounds(0f, 0f, width, height)
    }

  /**
   * Emotion positions in base coordinates.
   */
  val emotionBounds: List<CardBounds> =
    if (isMedium) {
      // Medium places five 60-unit cells in a row at x = 14, 82, 150, 218 and 286, the last ending
      // at 346 inside the 360 base width.
      List(5) { i ->
        val x = 14f + i * 68f
        val y = 142f
        val sizeVal = 60f
        CardBounds(x, y, sizeVal, sizeVal)
      }
    } else {
      listOf(
        CardBounds(113f, 200f, 100f, 100f),
        CardBounds(197f, 150f, 100f, 100f),
        CardBounds(197f, 50f, 100f, 100f),
        CardBounds(113f, 0f, 100f, 100f),
        CardBounds(17f, 23f, 100f, 100f),
      )
    }

  val iconBounds: CardBounds =
    if (isMedium) CardBounds(14f, 18f, 46f, 46f) else CardBounds(226f, 180f, 60f, 60f)

  val messageBounds: CardBounds =
    if (isMedium) CardBounds(16f, 170f, 110f, 34f) else CardBounds(164f, 234f, 116f, 54f)

  val backgroundBounds: CardBounds =
    if (isMedium) CardBounds(8f, 166f, 145f, 49f) else CardBounds(150f, 165f, 150f, 125f)

  val birdBounds: CardBounds =
    if (isMedium) CardBounds(14f, 56f, 46f, 46f) else CardBounds(54f, 18f, 60f, 60f)

  val dateBounds: CardBounds =
    if (isMedium) CardBounds(72f, 62f, 94f, 34f) else CardBounds(126f, 23f, 120f, 48f)

  val detailsBounds: CardBounds =
    if (isMedium) CardBounds(8f, 50f, 164f, 58f) else CardBounds(48f, 12f, 204f, 72f)

  val buttonBounds: CardBounds =
    if (isMedium) {
      CardBounds(16f, 124f, 190f, 48f)
    } else {
      CardBounds(23.225807f, 222.58064f, 253.54839f, 61.935482f)
    }

  /**
   * Scales bounds to match the current layout size.
   */
  fun scaleBounds(bounds: CardBounds): CardBounds {
    return CardBounds(
      left = offsetX + bounds.left * scale,
      top = offsetY + bounds.top * scale,
      width = bounds.width * scale,
      height = bounds.height * scale,
    )
  }

  companion object {
    fun clampScale(scale: Float): Float {
      // For example, 2.0 becomes 1.1 and 0.3 becomes 0.5.
      return scale.coerceIn(0.5f, 1.1f)
    }
  }
}
