/*
 * Draws one pet widget timeline entry into a new ARGB bitmap. renderPet fills a vertical theme
 * gradient, then draws either a single full-frame image or stacked image layers with text and
 * meter overlays. It then hands the canvas to RoundedMaskDrawer. Sizes and positions are written
 * for a 375 by 375 reference and multiplied by scaleX and scaleY, so a 750-pixel-wide widget
 * doubles every horizontal measure. A missing image or drawable is skipped, and whatever was drawn
 * below it stays visible.
 */
package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log

object PetRenderer {

  fun renderPet(
    context: Context,
    entry: PetWidgetTimelineEntry,
    widthPx: Int,
    heightPx: Int,
  ): Bitmap {
    // Bitmap.createBitmap rejects zero or negative sizes, so each side is clamped to at least one
    // pixel.
    val w = widthPx.coerceAtLeast(1)
    val h = heightPx.coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val scaleX = w / 375f
    val scaleY = h / 375f

    logRender(entry)
    drawBackgroundGradient(canvas, entry.theme, w, h)

    if (entry.overlay == "fullFrame") {
      drawFullFrame(context, canvas, entry, w, h)
    } else {
      drawLayers(context, canvas, entry, w, h)
      drawOverlay(context, canvas, entry, w, h, scaleX, scaleY)
    }

    // The mask runs last so it applies to everything drawn before it; its size argument is 20
    // reference units, which is 40 pixels at scaleX 2.
    RoundedMaskDrawer.drawRoundedMask(canvas, w.toFloat(), h.toFloat(), 20f * scaleX)
    return bitmap
  }

  private fun drawFullFrame(context: Context, canvas: Canvas, entry: PetWidgetTimelineEntry, w: Int, h: Int) {
    // An entry without fullFrameId reuses its backgroundId as the frame image; if that image fails
    // to load, only the gradient remains.
    val frameId = entry.fullFrameId ?: entry.backgroundId
    val bitmap = WidgetBitmapLoader.loadFullFrame(context, frameId) ?: return
    drawCoverBitmap(canvas, bitmap, w, h)
  }

  private fun drawLayers(context: Context, canvas: Canvas, entry: PetWidgetTimelineEntry, w: Int, h: Int) {
    val bg = entry.backgroundId
    val bgBitmap = WidgetBitmapLoader.loadBackground(context, bg)
    val poseBitmap = entry.poseId?.let { WidgetBitmapLoader.loadPose(context, it) }
    val giftBitmap = entry.giftLayerId?.let { WidgetBitmapLoader.loadGiftImage(context, it) }
    val micropetBitmap = entry.micropetId?.let { WidgetBitmapLoader.loadMicropet(context, it) }

    Log.d(
      "PetWidget",
      "layers bg=$bg found=${bgBitmap != null} pose=${entry.poseId} found=${poseBitmap != null} gift=${entry.giftLayerId} found=${giftBitmap != null} micropet=${entry.micropetId} found=${micropetBitmap != null}",
    )

    // Layers are painted bottom to top: background, pose, micropet, then gift. The gift covers the
    // others where they overlap.
    bgBitmap?.let { drawCoverBitmap(canvas, it, w, h) }
    poseBitmap?.let { drawCoverBitmap(canvas, it, w, h) }
    micropetBitmap?.let { drawCoverBitmap(canvas, it, w, h) }
    giftBitmap?.let { drawCoverBitmap(canvas, it, w, h) }

    // shadeMultiplyRgb is packed as 0xRRGGBB, so 0xFF8040 gives red 255, green 128 and blue 64.
    // MULTIPLY darkens every pixel already drawn, the gradient included, and never lightens.
    entry.shadeMultiplyRgb?.let { rgb ->
      val multiplyPaint = Paint().apply {
        color = android.graphics.Color.rgb(
          (rgb shr 16) and 0xFF,
          (rgb shr 8) and 0xFF,
          rgb and 0xFF,
        )
        xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
      }
      canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), multiplyPaint)
    }
  }

  private fun drawOverlay(
    context: Context,
    canvas: Canvas,
    entry: PetWidgetTimelineEntry,
    w: Int,
    h: Int,
    scaleX: Float,
    scaleY: Float,
  ) {
    // Title text wins over speech text, so at most one of the two is drawn.
    when {
      !entry.titleText.isNullOrEmpty() -> drawWrappedText(context, canvas, entry.titleText, w, scaleX, scaleY)
      !entry.speechText.isNullOrEmpty() -> drawTextBanner(context, canvas, entry.speechText, scaleX, scaleY)
    }

    // Overlay values other than those listed draw no meter or bubble.
    when (entry.overlay) {
      "energy", "speech", "recharge" -> drawEnergyMeter(context, canvas, entry, w, h, scaleX, scaleY)
      "cta" -> entry.ctaText?.takeIf { it.isNotEmpty() }?.let { drawSpeechBubble(context, canvas, it, w, h, scaleX, scaleY) }
    }
  }

  private fun drawBackgroundGradient(canvas: Canvas, theme: String?, w: Int, h: Int) {
    val (color1, color2) = when (theme) {
      "afternoon" -> Color.rgb(255, 184, 209) to Color.rgb(242, 115, 166)
      "evening" -> Color.rgb(184, 158, 242) to Color.rgb(115, 89, 191)
      else -> Color.rgb(140, 199, 255) to Color.rgb(89, 140, 242)
    }
    val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      shader = LinearGradient(0f, 0f, 0f, h.toFloat(), color1, color2, Shader.TileMode.CLAMP)
    }
    canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), gradientPaint)
  }

  private fun drawCoverBitmap(canvas: Canvas, bitmap: Bitmap, w: Int, h: Int) {
    // Cover scaling takes the larger ratio so the image fills both sides, and the excess is
    // cropped evenly. A 500 by 250 image on 375 by 375 gets scale 1.5, becomes 750 by 375 and is
    // shifted left by 187.5.
    val scale = maxOf(w / bitmap.width.toFloat(), h / bitmap.height.toFloat())
    val sw = bitmap.width * scale
    val sh = bitmap.height * scale
    val dx = (w - sw) / 2f
    val dy = (h - sh) / 2f
    canvas.drawBitmap(bitmap, null, RectF(dx, dy, dx + sw, dy + sh), Paint(Paint.FILTER_BITMAP_FLAG))
  }

  private fun drawWrappedText(context: Context, canvas: Canvas, text: String, w: Int, scaleX: Float, scaleY: Float) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.WHITE
      textAlign = Paint.Align.CENTER
      textSize = 30f * scaleX
      typeface = TypefaceProvider.loadBoldTypeface(context)
    }
    // The text may use the width minus 16 reference units of margin on each side.
    val maxWidth = (w - 16 * scaleX * 2)
    val lines = wrapText(text, paint, maxWidth)
    // ascent is negative, so subtracting it puts the top of the first line at 25 reference units.
    // Each further line moves down by one line height, and there is no cap on the number of lines.
    var y = 25f * scaleY - paint.ascent()
    lines.forEach { line ->
      canvas.drawText(line, w / 2f, y, paint)
      y += paint.descent() - paint.ascent()
    }
  }

  /**
   * This is a greedy word wrap on single spaces: words join the current line while it measures
   * within maxWidth. A single word wider than maxWidth gets a line of its own and overflows, and
   * the result is never empty.
   */
  private fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
    if (paint.measureText(text) <= maxWidth) return listOf(text)
    val words = text.split(' ')
    val result = mutableListOf<String>()
    var current = StringBuilder()
    for (word in words) {
      val test = if (current.isEmpty()) word else "$current $word"
      if (paint.measureText(test) <= maxWidth) {
        current = StringBuilder(test)
      } else {
        if (current.isNotEmpty()) result += current.toString()
        current = StringBuilder(word)
      }
    }
    if (current.isNotEmpty()) result += current.toString()
    return result.ifEmpty { listOf(text) }
  }

  private fun drawTextBanner(
    context: Context,
    canvas: Canvas,
    text: String,
    scaleX: Float,
    scaleY: Float,
  ) {
    // save and restore keep the translate and scale from reaching the meter or anything drawn
    // after the banner.
    canvas.save()
    canvas.translate(16f * scaleX, scaleY * 20f)
    // Both axes use scaleX, so the bubble keeps its aspect ratio when the widget is not square.
    canvas.scale(scaleX, scaleX)
    BubbleRenderer.drawBubble(context, canvas, text, WidgetLayoutSpec.spec)
    canvas.restore()
  }

  private fun drawSpeechBubble(context: Context, canvas: Canvas, text: String, w: Int, h: Int, scaleX: Float, scaleY: Float) {
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.BLACK
      textAlign = Paint.Align.CENTER
      textSize = 30f * scaleX
      typeface = TypefaceProvider.loadBoldTypeface(context)
    }
    val paddingH = 60f * scaleX
    val paddingV = 8f * scaleX
    // The bubble is the text width plus 60 reference units on each side, and one text size plus 8
    // units above and below. A corner radius of half its height makes it a capsule, which sits 21
    // units above the bottom edge.
    val bubbleW = textPaint.measureText(text) + paddingH * 2
    val bubbleH = textPaint.textSize + paddingV * 2
    val bubbleLeft = (w - bubbleW) / 2f
    val bubbleBottom = h - 21f * scaleY
    val bubbleTop = bubbleBottom - bubbleH
    val rect = RectF(bubbleLeft, bubbleTop, bubbleLeft + bubbleW, bubbleBottom)
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    canvas.drawRoundRect(rect, bubbleH / 2f, bubbleH / 2f, bgPaint)
    // bubbleTop plus paddingV plus half the text size is the vertical centre of the bubble;
    // subtracting the midpoint of descent and ascent puts the middle of the glyphs there.
    val textY = bubbleTop + paddingV + textPaint.textSize / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
    canvas.drawText(text, w / 2f, textY, textPaint)
  }

  private fun drawEnergyMeter(context: Context, canvas: Canvas, entry: PetWidgetTimelineEntry, w: Int, h: Int, scaleX: Float, scaleY: Float) {
    // Missing energy counts as 0 and maxEnergy is at least 1, so the division never hits zero. The
    // label reads MAX once energy reaches the maximum.
    val energy = entry.energy ?: 0
    val maxEnergy = (entry.maxEnergy ?: 1).coerceAtLeast(1)
    val pct = minOf(1f, energy.toFloat() / maxEnergy)
    val label = if (energy >= maxEnergy) "MAX" else "$energy / $maxEnergy"
    val fillColor = Color.rgb(255, 172, 51)
    val textColor = Color.rgb(150, 91, 6)

    val meterW = 187.5f * scaleX
    val meterH = 18f * scaleX
    val meterPadding = 3f * scaleX
    // The fill width runs from a minimum up to the full inner width. At scaleX 1 the minimum is 18
    // + 3.6 + 4 = 25.6 and the inner width is 181.5, so half energy gives 25.6 + 155.9 * 0.5 =
    // 103.55. An empty meter still shows the minimum capsule.
    val fillWMin = meterH + (meterH *2 * 0.1f) + 4f * scaleX
    val pillH = meterH + meterPadding * 2
    val fillAreaW = maxOf(0f, meterW - meterPadding * 2)
    val actualFillW = minOf(fillAreaW, fillWMin + (fillAreaW - fillWMin) * pct)
    val insetLabelW = 8f * scaleX

    val meterBottom = h - 32f * scaleY
    val meterLeft = (w - meterW) / 2f
    val pillTop = meterBottom - pillH
    val pillRight = meterLeft + meterW

    val centerX = meterLeft + meterW / 2f
    canvas.save()
    // The whole meter is drawn 1.6 times larger around its bottom centre. Its bottom edge stays 32
    // reference units above the widget bottom while the meter grows up and outward.
    canvas.scale(1.6f, 1.6f, centerX, meterBottom)

    // White pill background
    val pillRect = RectF(meterLeft, pillTop, pillRight, meterBottom)
    canvas.drawRoundRect(pillRect, 24f * scaleX, 24f * scaleX, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })

    // Filled capsule
    val fillX = meterLeft + meterPadding
    val fillY = pillTop + meterPadding
    val fillRect = RectF(fillX, fillY, fillX + actualFillW, fillY + meterH)
    canvas.drawRoundRect(fillRect, meterH / 2f, meterH / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor })

    // Highlight
    val hlRect = RectF(fillX + meterH * 0.5f, fillY + meterH * 0.2f, fillX + actualFillW - meterH * 0.5f, fillY + meterH * 0.2f * 2)
    // The highlight is inset by half the meter height at each end, and it is skipped when the fill
    // is too short to leave a positive width.
    if (hlRect.width() > 0) {
      canvas.drawRoundRect(hlRect, meterH * 0.1f, meterH * 0.1f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(38, 255, 255, 255) })
    }

    // Center text
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = textColor
      textAlign = Paint.Align.CENTER
      textSize = 14f * scaleX
      typeface = TypefaceProvider.loadRegularTypeface(context)
    }
    val textY = pillTop + pillH / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
    canvas.drawText(label, centerX, textY, textPaint)

    // Icon at the right end of the pill
    val hintSize = 16f * scaleX
    // The icon sits inside the right end of the pill, 8 units from the edge and centred
    // vertically.
    val hintLeft = pillRight - insetLabelW - hintSize
    val hintTop = pillTop + (pillH - hintSize) / 2f
    drawResource(context, canvas, DrawableIds.meterIcon, hintLeft, hintTop, hintSize, hintSize)

    canvas.restore()
  }

  private fun drawResource(context: Context, canvas: Canvas, resId: Int, x: Float, y: Float, w: Float, h: Float) {
    // A resource that does not resolve is skipped, and the bounds are truncated to whole pixels.
    val drawable = androidx.core.content.ContextCompat.getDrawable(context, resId) ?: return
    drawable.setBounds(x.toInt(), y.toInt(), (x + w).toInt(), (y + h).toInt())
    drawable.draw(canvas)
  }

  private fun logRender(entry: PetWidgetTimelineEntry) {
    Log.d("PetWidget", "render atMs=${entry.atMs} overlay=${entry.overlay} theme=${entry.theme} bg=${entry.backgroundId} pose=${entry.poseId} gift=${entry.giftLayerId} micropet=${entry.micropetId} fullFrame=${entry.fullFrameId}")
  }
}
