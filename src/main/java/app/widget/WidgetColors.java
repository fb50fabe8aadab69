/*
 * Exposes one color int, parsed once from a hex string when the class loads, both as a static
 * field and through INSTANCE.
 */
package app.widget;

import android.graphics.Color;

public final class WidgetColors {

  public static final WidgetColors INSTANCE = new WidgetColors();

  public static final int color = Color.parseColor("#54B751");

  public final int getColor() {
    return color;
  }
}
