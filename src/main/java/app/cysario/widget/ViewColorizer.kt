/*
 * Tints a widget view's image, the way the mood widget colours its background per period.
 */
package app.cysario.widget

import android.widget.RemoteViews

object ViewColorizer {
  fun setBackgroundTint(views: RemoteViews, viewId: Int, color: Int) {
    views.setInt(viewId, "setColorFilter", color)
  }
}
