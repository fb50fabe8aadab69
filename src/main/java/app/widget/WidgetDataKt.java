/*
 * Reads widget data from a CysaRioStore. If getWidgetData throws any Exception, it logs a warning
 * and falls back to CysaRioWidgetData.Companion.empty(). safeWidgetData only delegates.
 */
package app.widget;

import app.cysario.widget.CysaRioStore;
import app.cysario.widget.CysaRioWidgetData;

import android.util.Log;

public abstract class WidgetDataKt {
  public static final CysaRioWidgetData safeWidgetData(CysaRioStore safeWidgetData) {
    return readWidgetStateOrDefault(safeWidgetData);
  }

  public static final CysaRioWidgetData readWidgetStateOrDefault(CysaRioStore readWidgetStateOrDefault) {
    try {
      return readWidgetStateOrDefault.getWidgetData();
    } catch (Exception exception) {
      Log.w("CysaRioWidget", "Failed to read widget data", exception);
      return CysaRioWidgetData.Companion.empty();
    }
  }
}
