/*
 * Answers haptics calls with false, so callers see no support and no pattern or curve played.
 */
package app.widget

import app.pigeon.IOSHapticPattern
import app.pigeon.IOSHapticParameterCurve
import app.pigeon.IOSHapticsApi

/** Haptics host that reports no support and ignores every request. */
class NoOpSensorSink : IOSHapticsApi {
    override fun supportsHaptics(): Boolean = false

    override fun playPattern(id: Long, pattern: IOSHapticPattern): Boolean = false

    override fun scheduleParameterCurve(id: Long, curve: IOSHapticParameterCurve): Boolean = false

    /**
     * Nothing is ever scheduled, so there is nothing to cancel.
     */
    override fun cancel(id: Long) {
    }
}
