/*
 * Records a requested launcher icon and applies it later by switching which manifest activity
 * alias is enabled. The state in the companion object is shared by every bridge instance and by
 * the static `disableStaleAliases`. `setIcon` checks the name against the declared aliases and
 * stores it as pending. `getIcon` reports that pending name until `disableStaleAliases` enables
 * the matching alias and disables all the others.
 */
package com.tordatro.finch

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import app.pigeon.AppIconApi

/// Implementation of [AppIconApi]. Each alternate icon is an `activity-alias`
/// in the manifest (`AppIcon_<name>`), next to the default `MainActivity`,
/// with exactly one enabled at a time.
///
/// [setIcon] only *records* the request; the aliases are reconciled by
/// [disableStaleAliases], and [getIcon] reports the pending value meanwhile.
class AppIconBridge(private val context: Context) : AppIconApi {
  companion object {
    private const val ALIAS_PREFIX = "AppIcon_"

    /// Switch requested in this process, applied by [disableStaleAliases].
    private var pendingIcon: String? = null
    /**
     * Separate flag because `pendingIcon == null` is a valid request for the default icon, so null
     * alone cannot mean "nothing pending".
     */
    private var iconChanged = false

    /// The enabled alias' icon name or null for the default, independent of
    /// any pending change.
    private fun findEnabledIconName(context: Context): String? {
      // The startsWith test skips `MainActivity`, so the default icon yields null. An alias left
      // in its manifest default state reports DEFAULT rather than ENABLED, so it does not match
      // here.
      val enabled = findAliasComponents(context).firstOrNull { component ->
        component.className.startsWith(classNamePrefix() + ALIAS_PREFIX) &&
          context.packageManager.getComponentEnabledSetting(component) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
      } ?: return null
      // For example, `com.tordatro.finch.AppIcon_Dark` yields `Dark`.
      return enabled.className.substringAfter(classNamePrefix() + ALIAS_PREFIX)
    }

    /// All aliases declared in the manifest (activities with a target
    /// activity), including disabled ones.
    private fun findAliasComponents(context: Context): List<ComponentName> {
      // MATCH_DISABLED_COMPONENTS is needed; without it the disabled aliases would be missing from
      // the list, and they could neither be validated nor switched.
      val packageInfo = context.packageManager.getPackageInfo(
        context.packageName,
        PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS
      )
      return (packageInfo.activities ?: emptyArray<ActivityInfo>())
        .filter { it.targetActivity != null }
        .map { ComponentName(context, it.name) }
    }

    /// Applies a pending icon switch. `null` restores the default alias.
    fun disableStaleAliases(context: Context) {
      // Does nothing unless `setIcon` recorded a request, so repeated calls have no effect.
      if (!iconChanged) return
      // The flag is cleared before any toggling, so a toggle that throws is only logged and is not
      // retried on a later call.
      iconChanged = false
      val target = buildAliasComponent(context, pendingIcon)
      // Enable the target first, then disable the rest.
      val toggles = listOf(target to true) +
        (findAliasComponents(context) - target).map { it to false }
      // Each toggle is attempted on its own, so one failing component does not stop the rest.
      // Because the target is enabled first, there is no moment when every alias is disabled.
      for ((component, enabled) in toggles) {
        try {
          setAliasEnabled(context, component, enabled)
        } catch (error: Throwable) {
          Log.e("AppIconBridge", "Could not update $component", error)
        }
      }
    }

    /// The activity has stopped: a recorded switch can be applied now.
    fun onActivityStopped(context: Context) = disableStaleAliases(context)

    private fun setAliasEnabled(context: Context, component: ComponentName, enabled: Boolean) {
      // DONT_KILL_APP keeps the running process alive while the component state changes.
      context.packageManager.setComponentEnabledSetting(
        component,
        if (enabled) {
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        },
        PackageManager.DONT_KILL_APP
      )
    }

    /// `${package}.` — the package of [FinchActivity], where the manifest
    /// aliases live.
    private fun classNamePrefix(): String =
      FinchActivity::class.java.name.substringBeforeLast('.') + "."

    /**
     * For example, `Dark` gives `com.tordatro.finch.AppIcon_Dark`, and null gives
     * `com.tordatro.finch.MainActivity`.
     */
    private fun buildAliasComponent(context: Context, name: String?) =
      ComponentName(
        context,
        classNamePrefix() + (name?.let { ALIAS_PREFIX + it } ?: "MainActivity")
      )
  }

  override fun getIcon(): String? =
    if (iconChanged) pendingIcon else findEnabledIconName(context)

  override fun setIcon(iconName: String?, callback: (Result<Unit>) -> Unit) = callback(runCatching {
    // A null name passes only if `MainActivity` itself is declared as an alias, because only
    // activities with a target activity are listed.
    val known = findAliasComponents(context).any { it == buildAliasComponent(context, iconName) }
    // runCatching turns this failure into `Result.failure`, and the callback receives it
    // synchronously, with nothing stored.
    require(known) { "Unknown app icon: $iconName" }
    pendingIcon = iconName
    iconChanged = true
  })
}
