/*
 * Wraps the RemoteViews constructor that takes a map, returning a new instance on every call.
 */
package app.widget

import android.util.SizeF
import android.widget.RemoteViews

fun createRemoteViews(sizeMappings: Map<SizeF, RemoteViews>): RemoteViews = RemoteViews(sizeMappings)
