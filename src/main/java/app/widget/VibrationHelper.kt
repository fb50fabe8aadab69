/*
 * Plays Android haptic compositions for the Dart side. Where the vibrator supports every primitive
 * of a composition (Android 11 and later), the steps are composed with their scales and delays and
 * played; otherwise the activity's window plays a single key-press haptic in their place.
 */
package app.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import app.pigeon.AndroidHapticCompositionStep
import app.pigeon.AndroidHapticPrimitive
import app.pigeon.AndroidHapticsApi

/**
 * activity is used only for the window haptic fallback; context supplies the vibrator service.
 */
class VibrationHelper(private val activity: Activity, private val context: Context) : AndroidHapticsApi {
    /**
     * The service is looked up on every access, so each method copies it into a local once and
     * checks that copy.
     */
    private val vibrator: Vibrator? get() = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    override fun isCompositionSupported(): Boolean {
        // Reports support only on API 30 or later with a vibrator present, and only when every
        // AndroidHapticPrimitive is supported, not just the ones a given composition uses.
        val target = vibrator
        return Build.VERSION.SDK_INT >= 30 && target != null && target.hasVibrator() &&
            target.areAllPrimitivesSupported(*AndroidHapticPrimitive.values().map(::primitiveId).toIntArray())
    }

    override fun playComposition(steps: List<AndroidHapticCompositionStep>): Boolean {
        val target = vibrator
        // Empty steps or a missing vibrator return false at once, with no fallback haptic.
        if (steps.isEmpty() || target == null || !target.hasVibrator()) return false
        // Only the primitives in these steps are checked, so a composition can play even where
        // isCompositionSupported answers false.
        if (Build.VERSION.SDK_INT >= 30 &&
            target.areAllPrimitivesSupported(*steps.map { primitiveId(it.primitive) }.toIntArray())
        ) {
            val composition = VibrationEffect.startComposition()
            // Steps play in list order, and each delayMs is the pause before that primitive. For
            // example, [CLICK 1.0 0, TICK 0.5 100] plays a full click, then a half-strength tick
            // 100 ms later.
            steps.forEach { composition.addPrimitive(primitiveId(it.primitive), it.scale.toFloat(), it.delayMs.toInt()) }
            target.vibrate(composition.compose())
            return true
        }
        // This fallback is reached below API 30, or when any primitive used is unsupported. It
        // returns whether the view performed the feedback.
        return activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * The when covers every enum value with no else, so adding a primitive to the enum fails
     * compilation here until it is mapped.
     */
    private fun primitiveId(primitive: AndroidHapticPrimitive): Int = when (primitive) {
        AndroidHapticPrimitive.CLICK -> VibrationEffect.Composition.PRIMITIVE_CLICK
        AndroidHapticPrimitive.THUD -> VibrationEffect.Composition.PRIMITIVE_THUD
        AndroidHapticPrimitive.SPIN -> VibrationEffect.Composition.PRIMITIVE_SPIN
        AndroidHapticPrimitive.QUICK_RISE -> VibrationEffect.Composition.PRIMITIVE_QUICK_RISE
        AndroidHapticPrimitive.SLOW_RISE -> VibrationEffect.Composition.PRIMITIVE_SLOW_RISE
        AndroidHapticPrimitive.QUICK_FALL -> VibrationEffect.Composition.PRIMITIVE_QUICK_FALL
        AndroidHapticPrimitive.TICK -> VibrationEffect.Composition.PRIMITIVE_TICK
        AndroidHapticPrimitive.LOW_TICK -> VibrationEffect.Composition.PRIMITIVE_LOW_TICK
    }
}
