/*
 * Wraps the RemoteViews constructor that takes a map, returning a new instance on every call.
 */
package app.widget;

import android.widget.RemoteViews;

import java.util.Map;

public abstract class RemoteViewsFactoryKt {
  public static RemoteViews appWidgetRemoteViews(Map sizeMappings) {
    return new RemoteViews(sizeMappings);
  }
}
