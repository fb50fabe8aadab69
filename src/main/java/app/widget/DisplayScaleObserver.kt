/*
 * Computes the default display's shortest side on a 160 dpi baseline and pushes the value to the
 * Flutter side. Construction registers this object as a display listener on the main looper and
 * sends the initial value once. onDisplayChanged recomputes only for the default display and sends
 * only when the value differs from the cached lastScale. stopListening undoes the registration
 * made in init.
 */
package app.widget

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Display
import app.pigeon.DeviceScreenApi
import app.pigeon.DeviceScreenEventsApi
import io.flutter.plugin.common.BinaryMessenger

/**
 * Reports the device's shortest side and forwards changes of it through
 * [DeviceScreenEventsApi], driven by [DisplayManager.DisplayListener].
 */
class DisplayScaleObserver(
  context: Context,
  messenger: BinaryMessenger,
) : DeviceScreenApi, DisplayManager.DisplayListener {
  private val displayManager = context.getSystemService(DisplayManager::class.java)
  private val eventsApi = DeviceScreenEventsApi(messenger)
  /**
   * Property initializers run before the init block below, so lastScale is already computed when
   * it is first sent.
   */
  private var lastScale: Double = getDeviceShortestSide()

  init {
    displayManager?.registerDisplayListener(this, Handler(Looper.getMainLooper()))
    eventsApi.onDeviceShortestSideChanged(lastScale) { result ->
      // Acknowledged — no further action needed.
    }
  }

  // DeviceScreenApi

  /**
   * Shortest edge of the default display in dp (pixels * 160 / stable density).
   */
  override fun getDeviceShortestSide(): Double {
    // Missing DisplayManager, display or mode yields 0.0, which is cached and sent like any real
    // value.
    val display = displayManager?.getDisplay(Display.DEFAULT_DISPLAY) ?: return 0.0
    val mode = display.mode ?: return 0.0
    // DisplayMode reports the panel in device pixels. Normalize to a 160 dpi baseline.
    val shortPx = minOf(mode.physicalWidth, mode.physicalHeight).toDouble()
    // Example: a 1080 px short side at stable density 420 gives 1080 * 160 / 420 ≈ 411.4.
    return shortPx * 160.0 / DisplayMetrics.DENSITY_DEVICE_STABLE.toDouble()
  }

  /** Stops listening for display changes. */
  fun stopListening() {
    displayManager?.unregisterDisplayListener(this)
  }

  // DisplayListener

  override fun onDisplayAdded(displayId: Int) = Unit

  override fun onDisplayRemoved(displayId: Int) = Unit

  override fun onDisplayChanged(displayId: Int) {
    if (displayId != Display.DEFAULT_DISPLAY) return
    val current = getDeviceShortestSide()
    // Exact Double comparison; repeated change callbacks with the same mode send nothing.
    if (current == lastScale) return
    lastScale = current
    eventsApi.onDeviceShortestSideChanged(current) { result ->
      // Acknowledged — no further action needed.
    }
  }
}
