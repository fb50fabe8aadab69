/*
 * Draws a static preview bitmap of the mood-log widget. render sizes the bitmap from the layout's
 * dimensions times density and scales the canvas back into layout units. It clips to a rounded
 * card, fills the background, then applies the layout offset and scale before picking one draw
 * routine by page, details title and layout width. The routines share helpers: drawIllustration
 * for pose bitmaps, drawIcon for mood faces, drawFittedText for text that shrinks and then
 * ellipsizes to fit a rectangle, and drawStatusBadge for the undo row. All coordinates inside the
 * routines are design units that the final canvas scale maps to pixels.
 */
package app.cysario.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.widget.BubbleRenderer
import app.widget.BubbleStyle
import app.widget.DrawableIds
import app.widget.IllustrationType
import app.widget.StringIds
import app.widget.TypefaceProvider
import app.widget.WidgetBitmapLoader
import kotlin.math.roundToInt

internal object PreviewRenderer {
    fun render(context: Context, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent, density: Float): Bitmap {
        // Each side is coerced to at least 1 pixel because createBitmap rejects a zero width or
        // height, which a tiny layout or density would otherwise round to.
        val bitmap = Bitmap.createBitmap(
            (layout.width * density).roundToInt().coerceAtLeast(1),
            (layout.height * density).roundToInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        // After this scale, one layout unit covers about `density` pixels, so later drawing uses
        // layout units rather than pixels.
        canvas.scale(bitmap.width / layout.width, bitmap.height / layout.height)
        val card = layout.widgetBounds
        // The corner radius is a sixth of the card's shorter side, so a 300×150 card gets radius
        // 25.
        val radius = minOf(card.width, card.height) / 6f
        // The clip comes before drawColor so the fill and everything drawn later leave the corners
        // outside the rounded card transparent.
        canvas.clipPath(Path().apply { addRoundRect(card.toRectF(), radius, radius, Path.Direction.CW) })
        canvas.drawColor(content.backgroundColor)
        // Translation comes before scaling, so offsetX and offsetY are in layout units and are not
        // multiplied by layout.scale.
        canvas.translate(layout.offsetX, layout.offsetY)
        canvas.scale(layout.scale, layout.scale)
        when {
            // A logged page with a details title always uses the card variant, whatever the width;
            // only without a title does isMedium pick the wide or compact routines.
            content.page == CysaRioWidgetPhase.LOGGED && content.detailsTitle != null -> drawLoggedCard(context, canvas, layout, content)
            layout.isMedium -> when (content.page) {
                CysaRioWidgetPhase.PICKER -> drawPickerStretch(context, canvas, layout, content)
                CysaRioWidgetPhase.LOGGED -> drawLoggedWide(context, canvas, layout, content)
                CysaRioWidgetPhase.CONFIRMATION -> drawConfirmationWide(context, canvas, layout, content)
            }
            else -> when (content.page) {
                CysaRioWidgetPhase.PICKER -> drawPickerCircles(context, canvas, layout, content)
                CysaRioWidgetPhase.LOGGED -> drawLoggedCompact(context, canvas, layout, content)
                CysaRioWidgetPhase.CONFIRMATION -> drawConfirmationCompact(context, canvas, layout, content)
            }
        }
        return bitmap
    }

    /**
     * The illustration uses cardRect, which ignores the layout offset, unlike offsetRect.
     */
    private fun drawPickerCircles(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        drawIllustration(context, canvas, IllustrationType.EXCITED, cardRect(offsetX = -172f, y = 10f))
        // emotionBounds is indexed from 0 while moods start at 1, so index 0 gets the mood-1 face;
        // each face is inset 10 units inside its filled oval.
        layout.emotionBounds.forEachIndexed { index, bounds ->
            canvas.drawOval(RectF(bounds.left, bounds.top, bounds.right, bounds.bottom), Paint(Paint.ANTI_ALIAS_FLAG).apply { color = content.faceBackgroundColor })
            drawIcon(context, canvas, index + 1, RectF(bounds.left, bounds.top, bounds.right, bounds.bottom).apply { inset(10f, 10f) })
        }
        drawFittedText(context, canvas, layout, context.getString(StringIds.widget_picker_works_question), RectF(93f, 121f, 208f, 188f), 26f, content.textColor, Layout.Alignment.ALIGN_CENTER)
    }

    private fun drawConfirmationCompact(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        drawIllustration(context, canvas, IllustrationType.SELF_KINDNESS_HEARTS_HEAD_DOWN, cardRect(offsetX = -50f, y = 15f), flipHorizontally = true)
        drawFittedText(context, canvas, layout, context.getString(StringIds.widget_picker_your_thought), RectF(20f, 20f, 280f, 45f), 22f, content.secondaryTextColor, letterSpacing = 0.057f)
        drawFittedText(context, canvas, layout, content.message, RectF(20f, 52f, 280f, 145f), 26f, content.textColor)
    }

    private fun drawLoggedCompact(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        // Moods 1 and 2 get the heart-on-chest pose and every higher value gets the hug; for
        // example mood 2 gives the chest pose and mood 3 the hug.
        val illustration = if (content.mood <= 2) IllustrationType.SELF_KINDNESS_HEART_ON_CHEST else IllustrationType.HEART_HUG
        drawIllustration(context, canvas, illustration, cardRect(offsetX = -125f, y = 25f))
        var style = BubbleStyle(scaledTextSize(context, layout, 26f), 14f, 12f, 264f, true)
        // Shrink the bubble text until it fits the available height.
        while (style.fontSizePx > 18f) {
            val measured = BubbleRenderer.createLayout(content.message, BubbleRenderer.createTextPaint(context, style), style)
            if (measured.height + style.paddingVerticalPx * 2 <= 132f) break
            style = style.copy(fontSizePx = style.fontSizePx - 1f)
        }
        // Save and restore keep the 18-unit shift from moving the icon and badge drawn afterwards.
        canvas.save()
        canvas.translate(18f, 18f)
        BubbleRenderer.drawBubble(context, canvas, content.message, style)
        canvas.restore()
        // The icon is drawn after the bubble so it sits on top of it.
        drawIcon(context, canvas, content.mood, layout.iconBounds.toRectF())
        drawStatusBadge(context, canvas, layout, content)
    }

    private fun drawConfirmationWide(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        drawIllustration(context, canvas, IllustrationType.SELF_KINDNESS_HEARTS_HEAD_DOWN, offsetRect(layout, offsetX = 122f, y = -78f), flipHorizontally = true)
        drawFittedText(context, canvas, layout, context.getString(StringIds.widget_picker_your_thought), RectF(14f, 55f, 220f, 76f), 16f, content.secondaryTextColor, letterSpacing = 0.057f)
        drawFittedText(context, canvas, layout, content.message, RectF(14f, 84f, 220f, 170f), 22f, content.textColor)
    }

    private fun drawLoggedWide(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        val illustration = if (content.mood <= 2) IllustrationType.SELF_KINDNESS_HEART_ON_CHEST else IllustrationType.HEART_HUG
        drawIllustration(context, canvas, illustration, offsetRect(layout, offsetX = 110f, y = -70f))
        drawIcon(context, canvas, content.mood, layout.iconBounds.toRectF())
        drawFittedText(context, canvas, layout, content.message, RectF(16f, 78f, 220f, 162f), 22f, content.textColor)
        drawStatusBadge(context, canvas, layout, content)
    }

    private fun drawLoggedCard(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        val illustration = if (content.mood <= 2) IllustrationType.SELF_KINDNESS_HEART_ON_CHEST else IllustrationType.HEART_HUG
        // Narrow layouts use a fixed rectangle that ignores the layout offset; other widths use
        // offsetRect like drawLoggedWide.
        val target = if (layout.isNarrow) RectF(-67.741936f, -29.032257f, 367.7419f, 358.0645f) else offsetRect(layout, offsetX = 110f, y = -70f)
        drawIllustration(context, canvas, illustration, target)
        // The card variant places the mood face in birdBounds instead of iconBounds.
        drawIcon(context, canvas, content.mood, layout.birdBounds.toRectF())
        drawStatusBadge(context, canvas, layout, content)
        drawLabelRow(context, canvas, layout, content)
    }

    private fun drawPickerStretch(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        // Adding offsetX / scale in scaled coordinates moves the pose by layout.offsetX again, on
        // top of the translation render already applied.
        val offset = layout.offsetX / layout.scale
        canvas.save()
        // The -45° rotation pivots on a point inside the illustration rectangle. It is undone by
        // restore so the message and faces below are drawn upright.
        canvas.rotate(-45f, 308f + offset, 38f)
        drawIllustration(context, canvas, IllustrationType.MOVEMENT_STRETCH_ONE_LEG_UP_BALANCE, RectF(156f + offset, -94f, 445f + offset, 163f))
        canvas.restore()
        drawFittedText(context, canvas, layout, content.message, RectF(18f, 48f, 242f, 112f), 22f, content.textColor, centerVertically = true)
        // Faces are drawn last so they sit above the rotated pose.
        layout.emotionBounds.forEachIndexed { index, bounds -> drawIcon(context, canvas, index + 1, bounds.toRectF()) }
    }

    private fun drawLabelRow(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        val label = content.detailsTitle ?: return
        // Narrow layouts multiply paddings, radii, stroke and plus size by this factor; other
        // widths use 1.
        val scale = if (layout.isNarrow) 1.9354838f else 1f
        val bounds = layout.buttonBounds.toRectF()
        // The fill ends 4×scale units above the full bounds. The border-colored rectangle
        // therefore shows only as a strip along the bottom, 4 units high on wide layouts.
        val fill = RectF(bounds).apply { bottom -= 4f * scale }
        val fillRadius = 10f * scale
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(content.detailsStyle.shadow) }
        canvas.drawRoundRect(bounds, fillRadius, fillRadius, strokePaint)
        canvas.drawRoundRect(fill, fillRadius, fillRadius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(content.detailsStyle.background) })
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(content.detailsStyle.foreground)
            typeface = TypefaceProvider.loadRegularTypeface(context)
            textSize = scaledTextSize(context, layout, if (layout.isNarrow) 12f * scale else 20f)
        }
        val plusSize = (if (layout.isNarrow) 16f else 24f) * scale
        // The label, plus sign and gap must fit in the fill width minus 12×scale. The text shrinks
        // by 1 until it does or reaches 10×scale, and at that floor it is drawn even if too wide.
        while (textPaint.measureText(label) + plusSize + (4f * scale) > fill.width() - 12f * scale && textPaint.textSize > 10f * scale) {
            textPaint.textSize -= 1f
        }
        // The label, gap and plus sign are centered as one group, so the plus sign starts at
        // startX.
        val startX = fill.centerX() - (textPaint.measureText(label) + plusSize + (4f * scale)) / 2f
        val metrics = textPaint.fontMetrics
        // The baseline is centerY minus half of ascent plus descent, which centers the glyph box
        // vertically because ascent is negative.
        canvas.drawText(label, startX + plusSize + (4f * scale), fill.centerY() - (metrics.ascent + metrics.descent) / 2f, textPaint)
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textPaint.color
            strokeWidth = 2.5f * scale
            strokeCap = Paint.Cap.ROUND
            val plusX = startX + plusSize / 2f
            // Each arm reaches 0.35 of plusSize from the center, so a wide layout's 24-unit plus
            // spans 16.8 units.
            val halfPlus = plusSize * 0.35f
            canvas.drawLine(plusX - halfPlus, fill.centerY(), plusX + halfPlus, fill.centerY(), this)
            canvas.drawLine(plusX, fill.centerY() - halfPlus, plusX, fill.centerY() + halfPlus, this)
        }
    }

    private fun drawIllustration(context: Context, canvas: Canvas, type: IllustrationType, bounds: RectF, flipHorizontally: Boolean = false) {
        // Only EXCITED falls back to a bundled resource; other types with no static pose draw
        // nothing.
        val bitmap = WidgetBitmapLoader.loadStaticPose(context, type) ?: if (type == IllustrationType.EXCITED) {
            BitmapFactory.decodeResource(context.resources, DrawableIds.illustration_excited)
        } else null
        if (bitmap == null) return
        canvas.save()
        // Mirroring about the bounds' center keeps the flipped image inside the same rectangle.
        if (flipHorizontally) canvas.scale(-1f, 1f, bounds.centerX(), bounds.centerY())
        // A null source rectangle stretches the whole bitmap into bounds, ignoring its aspect
        // ratio.
        canvas.drawBitmap(bitmap, null, bounds, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        canvas.restore()
    }

    private fun drawIcon(context: Context, canvas: Canvas, mood: Int, bounds: RectF) {
        // A missing drawable skips the icon silently; bounds are rounded because setBounds takes
        // integers.
        val drawable = ContextCompat.getDrawable(context, iconResource(mood)) ?: return
        drawable.setBounds(bounds.left.roundToInt(), bounds.top.roundToInt(), bounds.right.roundToInt(), bounds.bottom.roundToInt())
        drawable.draw(canvas)
    }

    private fun drawStatusBadge(context: Context, canvas: Canvas, layout: CysaRioWidgetLayout, content: CysaRioWidgetContent) {
        // With a details title the badge goes in dateBounds, otherwise in messageBounds. The icon
        // is 24 on medium layouts, else 35 with a title and 40 without.
        val badge = if (content.detailsTitle != null) layout.dateBounds else layout.messageBounds
        val fontSize = if (layout.isMedium) 20f else 26f
        val iconSize = if (layout.isMedium) 24f else if (content.detailsTitle != null) 35f else 40f
        val iconTop = badge.top + (badge.height - iconSize) / 2
        // mutate comes before tinting so the tint stays on this copy and is not shared with other
        // users of the same drawable.
        val drawable = ContextCompat.getDrawable(context, DrawableIds.ic_undo)?.mutate()?.apply { setTint(content.undoColor) }
        drawable?.setBounds(badge.left.roundToInt(), iconTop.roundToInt(), (badge.left + iconSize).roundToInt(), (iconTop + iconSize).roundToInt())
        canvas.save()
        // The horizontal mirror about the icon's center flips the undo arrow in place.
        canvas.scale(-1f, 1f, badge.left + iconSize / 2f, iconTop + iconSize / 2f)
        drawable?.draw(canvas)
        canvas.restore()
        drawFittedText(
            context = context,
            canvas = canvas,
            layout = layout,
            text = context.getString(StringIds.widget_picker_undo),
            area = RectF(badge.left + iconSize + 6f, badge.top, badge.right, badge.bottom),
            textSizeSp = fontSize,
            color = content.undoColor,
            alignment = if (layout.isNarrow && content.detailsTitle == null) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL,
            centerVertically = true,
        )
    }

    /**
     * Text starts at the scaled size and shrinks by 1 while it is too tall, stopping once the size
     * falls to 75% of textSizeSp or below. Text that still overflows is rebuilt ellipsized, and
     * the area clip hides anything beyond it. For 22 at a font scale of 1, the last size tried is
     * 16.
     */
    private fun drawFittedText(
        context: Context,
        canvas: Canvas,
        layout: CysaRioWidgetLayout,
        text: String,
        area: RectF,
        textSizeSp: Float,
        color: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        centerVertically: Boolean = false,
        letterSpacing: Float = 0f,
    ) {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.letterSpacing = letterSpacing
            typeface = TypefaceProvider.loadRegularTypeface(context)
            textSize = scaledTextSize(context, layout, textSizeSp)
        }
        var layoutResult = buildStaticLayout(text, paint, area, alignment)
        while (layoutResult.height > area.height() && paint.textSize > textSizeSp * 0.75f) {
            paint.textSize -= 1f
            layoutResult = buildStaticLayout(text, paint, area, alignment)
        }
        if (layoutResult.height > area.height()) {
            layoutResult = buildStaticLayout(text, paint, area, alignment, ellipsize = true)
        }
        canvas.save()
        canvas.clipRect(area)
        // When centerVertically is set, the text block is moved down by half the unused height, so
        // 40 units of text in a 64-unit area start 12 units down.
        canvas.translate(area.left, area.top + if (centerVertically) (area.height() - layoutResult.height) / 2 else 0f)
        layoutResult.draw(canvas)
        canvas.restore()
    }

    // Derives the system font scale from the sp conversion and maps it through the layout's font scaling.
    private fun scaledTextSize(context: Context, layout: CysaRioWidgetLayout, sizeSp: Float): Float {
        val metrics = context.resources.displayMetrics
        val requestedPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp * layout.scale, metrics)
        // applyDimension in sp multiplies by the font scale times density. Dividing by size times
        // density recovers the font scale alone, so layout.scale cancels out: 22 sp at density 2
        // and font scale 1.3 gives 57.2 / 44 = 1.3.
        val systemFontScale = requestedPx / (sizeSp * layout.scale * metrics.density)
        return sizeSp * CysaRioWidgetLayout.clampScale(systemFontScale)
    }

    private fun buildStaticLayout(
        text: String,
        paint: TextPaint,
        area: RectF,
        alignment: Layout.Alignment,
        ellipsize: Boolean = false,
    ): StaticLayout {
        // The width is coerced to at least 1 so a zero-width area still builds. Padding,
        // hyphenation and balanced breaking are off, so height depends only on line count and
        // spacing.
        val builder = StaticLayout.Builder
            .obtain(text, 0, text.length, paint, area.width().roundToInt().coerceAtLeast(1))
            .setAlignment(alignment)
            .setIncludePad(false)
            .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
        if (ellipsize) {
            // The line limit is the number of whole lines that fit: an 86-unit area at 26-unit
            // spacing allows 3 lines, and never fewer than 1.
            builder.setMaxLines((area.height() / paint.fontSpacing).toInt().coerceAtLeast(1))
            builder.setEllipsize(TextUtils.TruncateAt.END)
        }
        return builder.build()
    }

    /**
     * Moods 1–4 map to their own icons; any other value, including 0 or negatives, uses the mood-5
     * icon.
     */
    private fun iconResource(mood: Int): Int = when (mood) {
        1 -> DrawableIds.ic_mood_1
        2 -> DrawableIds.ic_mood_2
        3 -> DrawableIds.ic_mood_3
        4 -> DrawableIds.ic_mood_4
        else -> DrawableIds.ic_mood_5
    }

    /**
     * The 396×352 rectangle is shifted by the layout offset converted into design units; cardRect
     * below uses 405×360 and no layout offset.
     */
    private fun offsetRect(layout: CysaRioWidgetLayout, offsetX: Float, y: Float): RectF {
        val x = offsetX + layout.offsetX / layout.scale
        return RectF(x, y, 396f + x, 352f + y)
    }

    private fun cardRect(offsetX: Float, y: Float): RectF {
        val x = offsetX
        return RectF(x, y, 405f + x, 360f + y)
    }

    private fun CardBounds.toRectF(): RectF = RectF(left, top, right, bottom)
}
