/*
 * A rectangle of the mood-log widget's layout, by its top-left corner and size in the layout's
 * units.
 */
package app.cysario.widget

import android.graphics.RectF

data class CardBounds(val left: Float, val top: Float, val width: Float, val height: Float) {
  val right: Float get() = left + width
  val bottom: Float get() = top + height

  fun toRectF(): RectF = RectF(left, top, right, bottom)
}
