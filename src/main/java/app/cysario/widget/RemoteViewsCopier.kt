/*
 * Copies built RemoteViews so one build can be adapted to several widget sizes.
 */
package app.cysario.widget

import android.widget.RemoteViews

object RemoteViewsCopier {
  fun copy(views: RemoteViews): RemoteViews = RemoteViews(views)
}
