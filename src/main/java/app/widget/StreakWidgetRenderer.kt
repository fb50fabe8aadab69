/*
 * Draws a streak widget entry onto a fixed 375 by 375 ARGB bitmap and rounds its corners with a
 * mask. renderEntry chooses between one full-frame image and a layered composition. The layered
 * path paints the background color, the background image, an optional thought bubble with wrapped
 * text, the pose, a speech bubble only when no thought bubble is set, and finally the streak badge
 * row at the bottom right. All coordinates are absolute pixels in that 375 space, and images that
 * fail to load are skipped.
 */
package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.ContextCompat

/**
 * Renders a [StreakWidgetEntry] to a bitmap.
 *
 * Entries with [StreakWidgetEntry.fullFrameId] draw that single frame. Other entries
 * draw their layers, a wrapped text or one speech bubble, then the streak row.
 */
object StreakWidgetRenderer {
  private val textStyle = BubbleStyle(fontSizePx = 28f, paddingHorizontalPx = 16f, paddingVerticalPx = 16f, 300f, true)

  fun renderEntry(context: Context, entry: StreakWidgetEntry): Bitmap {
    val size = 375
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.scale(1f, 1f)
    val fullFrameId = entry.fullFrameId
    // A full frame replaces every layer, including text and the streak row.
    if (fullFrameId != null) {
      drawBackground(context, canvas, fullFrameId)
    } else {
      drawEntryLayers(context, canvas, entry)
    }
    // Drawn last so the rounded corners cut through every layer.
    RoundedMaskDrawer.drawRoundedMask(
      canvas,
      size.toFloat(),
      size.toFloat(),
      20f,
    )
    return bitmap
  }

  /**
   * Streak count on an optional colored badge, with an optional badge icon.
   */
  private fun drawStreakRow(
    context: Context,
    canvas: Canvas,
    entry: StreakWidgetEntry,
  ) {
    // A null streak is shown as 0.
    val streakValue = entry.streak ?: 0
    val streakText = streakValue.toString()
    val badgeIconId = entry.badgeIconId
    val isMalletBadge = entry.isMalletBadge

    val digitSize = 54f
    val streakOnlyRightMargin = 21.6f
    val malletInnerTextGap = 12f
    val streakNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = entry.badgeTextColor ?: Color.WHITE
      textSize = digitSize
      typeface = TypefaceProvider.loadBoldTypeface(context)
    }
    val badgeSidePadding = 12f
    val extraInnerGap = if (isMalletBadge) malletInnerTextGap else 0f
    val sideRightGap = if (isMalletBadge) 0f else streakOnlyRightMargin
    // The badge's right edge always lands on contentEdge: rowLeft subtracts sideRightGap and
    // badgeLeft adds it back. Example for "7" (width 30) without a mallet: width 0 + 54 + 30 + 12
    // = 96, rowLeft = 359 - 21.6 - 96 = 241.4, badge spans 263 to 359, leaving 21.6 px left of it
    // for the icon.
    val streakBadgeWidth =
      extraInnerGap + digitSize + streakNumberPaint.measureText(streakText) + badgeSidePadding
    // The literals here and at badgeTop and innerCenterY are precomputed: 54 + 10.8 = 64.8, 359 -
    // 64.8 = 294.2, 294.2 + 32.4 = 326.6. Changing digitSize or contentEdge means updating them by
    // hand.
    val badgeHeight = 64.8f // streakTextSize (54) + 10.8f
    val contentEdge = 359f // right and bottom edge of the streak row
    val rowLeft = contentEdge - sideRightGap - streakBadgeWidth
    val badgeLeft = sideRightGap + rowLeft
    val badgeTop = 294.2f // contentEdge - badgeHeight
    val badgeRect = RectF(badgeLeft, badgeTop, streakBadgeWidth + badgeLeft, contentEdge)
    // min(36, 32.4) = 32.4, half the height, so the badge ends in full semicircles.
    val badgeCorner = minOf(36f, badgeHeight * 0.5f)

    entry.badgeColor?.let { fill ->
      val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill }
      canvas.drawRoundRect(badgeRect, badgeCorner, badgeCorner, badgePaint)
    }
    val innerX = badgeLeft + extraInnerGap
    val innerCenterY = 326.6f // badgeTop + badgeHeight / 2
    // ascent is negative, so subtracting half of descent + ascent centers the glyphs vertically on
    // innerCenterY.
    val textY = innerCenterY - (streakNumberPaint.descent() + streakNumberPaint.ascent()) / 2f
    // The text starts one digitSize after innerX, leaving a square slot where a mallet icon is
    // drawn.
    canvas.drawText(streakText, innerX + digitSize, textY, streakNumberPaint)

    if (badgeIconId != null) {
      WidgetBitmapLoader.loadStreakLayer(context, badgeIconId)
        ?.let { icon ->
          val iconSize = if (isMalletBadge) digitSize else 74.8f
          val iconLeft = if (isMalletBadge) innerX else rowLeft - 5f
          // The 74.8 px icon is centered on the 64.8 px badge, so it overhangs by 5 px above and
          // below; in the example above it spans x 236.4 to 311.2, overlapping the badge's left
          // end.
          val iconTop = (badgeHeight - iconSize) / 2f + badgeTop
          val iconRect = RectF(iconLeft, iconTop, iconLeft + iconSize, iconSize + iconTop)
          canvas.drawBitmap(
            icon,
            null,
            iconRect,
            Paint(Paint.FILTER_BITMAP_FLAG),
          )
        }
    }
  }

  private fun drawBackground(
    context: Context,
    canvas: Canvas,
    layerId: String,
  ) {
    // A layer id with no loadable bitmap draws nothing.
    val bg = WidgetBitmapLoader.loadStreakLayer(context, layerId) ?: return
    canvas.drawBitmap(
      bg,
      null,
      RectF(0f, 0f, 375f, 375f),
      Paint(Paint.FILTER_BITMAP_FLAG),
    )
  }

  /**
   * Multi-layer painter. Used when no [StreakWidgetEntry.fullFrameId] is set.
   */
  private fun drawEntryLayers(context: Context, canvas: Canvas, entry: StreakWidgetEntry) {
    // Later layers cover earlier ones, so the pose can cover the thought-bubble text.
    entry.backgroundColor?.let { canvas.drawColor(it) }
    entry.backgroundId?.let { drawBackground(context, canvas, it) }
    entry.thoughtBubbleId?.let { thoughtId ->
      drawBackground(context, canvas, thoughtId)
      // Inside the thought bubble, a null text is drawn as an empty layout.
      val label = entry.text.orEmpty()
      drawWrappedText(context, canvas, label)
    }
    entry.poseId?.let { drawBackground(context, canvas, it) }
    val label = entry.text
    // Only one text block is shown: the speech bubble appears only when there is no thought
    // bubble.
    if (entry.thoughtBubbleId == null && !label.isNullOrEmpty()) {
      canvas.save()
      // The bubble is drawn relative to (32, 32); save and restore keep that offset from reaching
      // the streak row.
      canvas.translate(32f, 32f)
      BubbleRenderer.drawBubble(context, canvas, label, textStyle)
      canvas.restore()
    }
    drawStreakRow(context, canvas, entry)
  }

  private fun drawWrappedText(context: Context, canvas: Canvas, text: String) {
    val secondary = ContextCompat.getColor(context, ThemeIds.secondary)
    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
      color = secondary
      textSize = 24f
      typeface = TypefaceProvider.loadRegularTypeface(context)
    }
    // Text wraps at 250 px, is cut to two lines, and ends in an ellipsis when longer.
    val textWidth = 250
    val layout: StaticLayout = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth)
      .setAlignment(Layout.Alignment.ALIGN_NORMAL)
      .setLineSpacing(BubbleStyle.lineHeight(paint), 1f)
      .setIncludePad(false)
      .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
      .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
      .setMaxLines(2)
      .setEllipsize(TextUtils.TruncateAt.END)
      .build()
    canvas.save()
    canvas.translate(20f, 30f)
    layout.draw(canvas)
    canvas.restore()
  }
}
