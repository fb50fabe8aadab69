/*
 * Maps the device's current thermal status onto the shared ThermalState enum, reading PowerManager
 * on each call without caching.
 */
package app.widget

import android.content.Context
import android.os.Build
import android.os.PowerManager
import app.pigeon.ThermalApi
import app.pigeon.ThermalState

/**
 * [ThermalApi] backed by [PowerManager.getCurrentThermalStatus]; UNKNOWN below Android Q or for
 * any unrecognised status.
 */
class ThermalStatusProvider(private val context: Context) : ThermalApi {
    override fun getThermalState(): ThermalState {
        // getCurrentThermalStatus exists only from API 29, so older devices must return before
        // reaching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return ThermalState.UNKNOWN
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Each PowerManager constant maps to the ThermalState of the same name.
        return when (powerManager.currentThermalStatus) {
            PowerManager.THERMAL_STATUS_NONE -> ThermalState.NONE
            PowerManager.THERMAL_STATUS_LIGHT -> ThermalState.LIGHT
            PowerManager.THERMAL_STATUS_MODERATE -> ThermalState.MODERATE
            PowerManager.THERMAL_STATUS_SEVERE -> ThermalState.SEVERE
            PowerManager.THERMAL_STATUS_CRITICAL -> ThermalState.CRITICAL
            PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalState.EMERGENCY
            PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState.SHUTDOWN
            else -> ThermalState.UNKNOWN
        }
    }
}
