/*
 * Keeps a flag set by process start and cleared by process stop; it stays false until register is
 * called.
 */
package app.widget

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Process-wide foreground/background state of the app's UI, driven by
 * [ProcessLifecycleOwner] once [register] has been called.
 */
internal object AppForegroundTracker : DefaultLifecycleObserver {
    /**
     * Volatile so threads other than the one running the lifecycle callbacks see the latest value.
     */
    @Volatile
    private var foreground = false

    val isInForeground: Boolean get() = foreground

    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        foreground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        foreground = false
    }
}
