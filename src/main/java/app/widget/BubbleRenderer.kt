/*
 * Draws a text bubble on a widget canvas: the text wrapped to the style's width, on a white
 * rounded rectangle padded by the style, with its top-left corner at the canvas origin.
 */
package app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

data class BubbleStyle(
    val fontSizePx: Float,
    val paddingHorizontalPx: Float,
    val paddingVerticalPx: Float,
    val maxWidthPx: Float,
    val bold: Boolean,
) {
    companion object {
        private const val LINE_HEIGHT_EM = 1.3f

        /** The spacing to add to the paint's own line spacing so that lines sit 1.3 em apart. */
        fun lineHeight(paint: Paint): Float = paint.textSize * LINE_HEIGHT_EM - paint.fontSpacing
    }
}

object BubbleRenderer {
    fun createTextPaint(context: Context, style: BubbleStyle): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = style.fontSizePx
            typeface = if (style.bold) TypefaceProvider.loadBoldTypeface(context) else TypefaceProvider.loadRegularTypeface(context)
        }

    fun createLayout(text: String, paint: TextPaint, style: BubbleStyle): StaticLayout {
        val width = (style.maxWidthPx - style.paddingHorizontalPx * 2).toInt().coerceAtLeast(1)
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(BubbleStyle.lineHeight(paint), 1f)
            .setIncludePad(false)
            .build()
    }

    fun drawBubble(context: Context, canvas: Canvas, text: String, style: BubbleStyle) {
        val layout = createLayout(text, createTextPaint(context, style), style)
        val textWidth = (0 until layout.lineCount).maxOfOrNull { layout.getLineWidth(it) } ?: 0f
        val rect = RectF(0f, 0f, textWidth + style.paddingHorizontalPx * 2, layout.height + style.paddingVerticalPx * 2)
        val radius = style.fontSizePx
        canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        canvas.save()
        canvas.translate(style.paddingHorizontalPx, style.paddingVerticalPx)
        layout.draw(canvas)
        canvas.restore()
    }
}
