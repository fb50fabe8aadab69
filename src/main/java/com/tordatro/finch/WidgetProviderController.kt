/*
 * Answers questions about placed app widgets and switches widget provider components on or off.
 * Every has*Enabled method reports whether AppWidgetManager lists at least one placed instance of
 * a provider, not whether its component is enabled; every set* method changes the component state
 * through PackageManager. requestPinWidget maps a type string to a provider and, only for
 * mood_log, attaches a preview that matches the resizable setting. getNativeWidgetInstallStates
 * gathers the presence flags into one result, along with a layout key for each placed mood-log
 * widget.
 */
package com.tordatro.finch

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import app.pigeon.NativeWidgetInstallStates
import app.pigeon.WidgetCenterApi
import app.widget.LayoutIds

/**
 * Controls whether the Android widget receivers are visible to launchers.
 */
class WidgetProviderController(private val context: Context) : WidgetCenterApi {

  override fun hasHomeWidgetEnabled(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(hasWidgetInstances(FinchHomeWidgetProvider::class.java)))
  }

  override fun setStreakWidgetEnabled(enabled: Boolean) {
    setProviderEnabled(FinchStreakWidgetProvider::class.java, enabled)
  }

  override fun hasStreakWidgetEnabled(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(hasWidgetInstances(FinchStreakWidgetProvider::class.java)))
  }

  /**
   * The resizable choice is applied only when enabling; disabling leaves the stored resizable
   * setting as it was.
   */
  override fun setCysaRioWidgetEnabled(enabled: Boolean, resizable: Boolean) {
    setProviderEnabled(FinchCysaRioWidgetProvider::class.java, enabled)
    if (enabled) {
      FinchCysaRioWidgetProvider.setSmallWidgetEnabled(context, resizable)
    }
  }

  override fun hasCysaRioWidgetEnabled(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(hasWidgetInstances(FinchCysaRioWidgetProvider::class.java)))
  }

  override fun setGoalWidgetEnabled(enabled: Boolean) {
    setProviderEnabled(FinchGoalWidgetProvider::class.java, enabled)
  }

  override fun hasGoalWidgetEnabled(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(hasWidgetInstances(FinchGoalWidgetProvider::class.java)))
  }

  override fun hasGuidedExperienceWidgetEnabled(callback: (Result<Boolean>) -> Unit) {
    callback(Result.success(hasWidgetInstances(FinchGuidedExperienceWidgetProvider::class.java)))
  }

  override fun isWidgetPinningSupported(): Boolean {
    // Widget pinning needs API 26 (O); older devices always report it as unsupported.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return false
    }
    return AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported
  }

  override fun requestPinWidget(widgetType: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return false
    }

    val appWidgetManager = AppWidgetManager.getInstance(context)
    // Any string not listed, including a misspelling such as "streaks", falls back to the home
    // widget provider.
    val provider = when (widgetType) {
      "mood_log" -> ComponentName(context, FinchCysaRioWidgetProvider::class.java)
      "streak" -> ComponentName(context, FinchStreakWidgetProvider::class.java)
      "goal" -> ComponentName(context, FinchGoalWidgetProvider::class.java)
      "guided_experience" -> ComponentName(context, FinchGuidedExperienceWidgetProvider::class.java)
      else -> ComponentName(context, FinchHomeWidgetProvider::class.java)
    }
    // The launcher can refuse pinning even on API 26 or newer, in which case no request is made.
    if (!appWidgetManager.isRequestPinAppWidgetSupported) {
      return false
    }

    // True means only that the request was sent; the null callback means the app is not told
    // whether the user placed the widget.
    appWidgetManager.requestPinAppWidget(provider, buildPreviewOptions(widgetType), null)
    return true
  }

  override fun getNativeWidgetInstallStates(callback: (Result<NativeWidgetInstallStates>) -> Unit) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    // The mood-log IDs are fetched once and used both for the presence flag and for one layout key
    // per placed widget.
    val cysaRioWidgetIds = appWidgetManager.getAppWidgetIds(
      ComponentName(context, FinchCysaRioWidgetProvider::class.java),
    )
    callback(
      Result.success(
        NativeWidgetInstallStates(
          pet = hasWidgetInstances(FinchHomeWidgetProvider::class.java),
          streak = hasWidgetInstances(FinchStreakWidgetProvider::class.java),
          cysaRio = cysaRioWidgetIds.isNotEmpty(),
          cysaRioSizes =
              cysaRioWidgetIds
                .map { appWidgetId ->
                  FinchCysaRioWidgetProvider.getLayoutKey(
                    context,
                    appWidgetManager.getAppWidgetOptions(appWidgetId),
                  )
                }
                .distinct()
                .sorted(),
          goal = hasWidgetInstances(FinchGoalWidgetProvider::class.java),
        ),
      ),
    )
  }

  /**
   * An empty ID array, meaning no placed instance, gives false.
   */
  private fun hasWidgetInstances(providerClass: Class<*>): Boolean {
    val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
      ComponentName(context, providerClass),
    )
    return widgetIds.isNotEmpty()
  }

  private fun buildPreviewOptions(widgetType: String): Bundle? {
    // Other widget types send no options bundle, so the launcher shows its default preview.
    if (widgetType != "mood_log") {
      return null
    }
    return Bundle().apply {
      putParcelable(
        AppWidgetManager.EXTRA_APPWIDGET_PREVIEW,
        RemoteViews(
          context.packageName,
          if (FinchCysaRioWidgetProvider.isResizableEnabled(context)) {
            LayoutIds.cysaRioWidgetResizable
          } else {
            LayoutIds.cysaRioWidget
          },
        ),
      )
    }
  }

  private fun setProviderEnabled(providerClass: Class<*>, enabled: Boolean) {
    val state = if (enabled) {
      PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    } else {
      PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    }
    // DONT_KILL_APP keeps the app process running while the component state changes.
    context.packageManager.setComponentEnabledSetting(
      ComponentName(context, providerClass),
      state,
      PackageManager.DONT_KILL_APP,
    )
  }
}
