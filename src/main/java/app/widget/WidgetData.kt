/*
 * Reads widget data from a CysaRioStore. If getWidgetData throws any Exception, it logs a warning
 * and falls back to CysaRioWidgetData.empty(). safeWidgetData only delegates.
 */
package app.widget

import android.util.Log
import app.cysario.widget.CysaRioStore
import app.cysario.widget.CysaRioWidgetData

fun CysaRioStore.safeWidgetData(): CysaRioWidgetData = readWidgetStateOrDefault()

fun CysaRioStore.readWidgetStateOrDefault(): CysaRioWidgetData =
  try {
    getWidgetData()
  } catch (exception: Exception) {
    Log.w("CysaRioWidget", "Failed to read widget data", exception)
    CysaRioWidgetData.empty()
  }
