/*
 * Checks the device code name and a debug-only global setting, and if either asks for it, drives
 * the Flutter loader through initialization with Impeller turned off and records that in
 * isApplied. The switch takes effect only if this call is the one that completes loader
 * initialization. The two checks are public and can also be called on their own.
 */
package app.widget

import io.flutter.FlutterInjector
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings

/**
 * Disables Flutter's Impeller renderer on a fixed set of devices, so the
 * engine falls back to the Skia backend.
 *
 * The engine's `--enable-impeller=false` switch is passed to the Flutter
 * loader while it initializes.
 *
 * Debug-only opt-in on any device:
 *   adb shell settings put global finch_debug_disable_impeller 1
 */
internal object ImpellerDeviceGate {
    /**
     * Set only by disableImpeller, and only on the path that passes the switch; volatile for reads
     * from other threads.
     */
    @Volatile
    var isApplied: Boolean = false
        private set

    /**
     * Turns Impeller off for this process if the current device is in the
     * blocked device set, or if the debug-only setting
     * (`finch_debug_disable_impeller=1`) asks for it.
     * A no-op on other devices. Must run before the Flutter loader has
     * finished initializing in this process.
     */
    fun disableImpeller(context: Context) {
        val appContext = context.applicationContext
        // A device outside the set with the setting absent or 0 returns here and leaves isApplied
        // false.
        if (!isBlockedDevice() && !isImpellerDisabledByDebugSetting(appContext)) return

        // Set before the loader calls, so it stays true even if initialization then throws.
        isApplied = true
        val loader = FlutterInjector.instance().flutterLoader()
        // Starts the loader, then completes initialization with the Impeller switch.
        loader.startInitialization(appContext)
        loader.ensureInitializationComplete(appContext, arrayOf("--enable-impeller=false"))
        android.util.Log.i(
            "ImpellerDeviceGate",
            "Impeller disabled for ${Build.DEVICE} (${Build.MODEL})" +
                "; Flutter will use the Skia backend this process",
        )
    }

    /**
     * Debug-only switch: `adb shell settings put global
     * finch_debug_disable_impeller 1` turns Impeller off on any device. The
     * `FLAG_DEBUGGABLE` check keeps release builds unaffected by the setting.
     */
    fun isImpellerDisabledByDebugSetting(context: Context): Boolean {
        val isDebuggable =
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // The && short-circuits, so the settings lookup runs only on debuggable builds; any
        // exception from the lookup counts as not set.
        return isDebuggable && try {
            Settings.Global.getInt(
                context.contentResolver,
                "finch_debug_disable_impeller",
                0,
            ) == 1
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Exact, case-sensitive match of Build.DEVICE against the set; model names are not checked.
     */
    fun isBlockedDevice(): Boolean = Build.DEVICE in impellerBlockedDevices

    private val impellerBlockedDevices = setOf(
        "r13s", "devonn", "r12s", "a37x", "e1s", "r0s", "a55x", "r11s", "kansas", "b0s",
    )
}
