/* The device's thermal status as sent to the Dart side; raw is the value ThermalStateCodec writes. */
package app.pigeon

enum class ThermalState(val raw: Int) {
  NONE(0),
  LIGHT(1),
  MODERATE(2),
  SEVERE(3),
  CRITICAL(4),
  EMERGENCY(5),
  SHUTDOWN(6),
  UNKNOWN(7);

  companion object {
    fun ofRaw(raw: Int): ThermalState? = values().firstOrNull { it.raw == raw }
  }
}
