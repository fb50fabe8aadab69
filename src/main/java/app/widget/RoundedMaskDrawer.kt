/*
 * Clips content already drawn on a canvas to a rounded rectangle by erasing everything outside it.
 */
package app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

internal object RoundedMaskDrawer {
    /**
     * Erases everything OUTSIDE a rounded-rect path so the canvas content is masked to that shape.
     */
    fun drawRoundedMask(canvas: Canvas, width: Float, height: Float, cornerRadiusPx: Float) {
        val maskPath = Path().apply {
            addRoundRect(
                RectF(0f, 0f, width, height),
                cornerRadiusPx,
                cornerRadiusPx,
                Path.Direction.CW,
            )
            // Inverse winding makes the path fill everything outside the rounded rectangle instead
            // of inside it.
            fillType = Path.FillType.INVERSE_WINDING
        }
        // DST_OUT clears destination pixels wherever the path paints; anti-aliasing softens the
        // curved corner edges.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
        canvas.drawPath(maskPath, paint)
    }
}
