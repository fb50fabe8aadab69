/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR that Maven can't put on a class
 * path): the app counts as started while any of its activities is started. Observers that are
 * DefaultLifecycleObservers hear onStart and onStop.
 */
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor(private val application: Application) : LifecycleOwner {
    private var started = 0
    private val observers = mutableListOf<DefaultLifecycleObserver>()

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override fun addObserver(observer: LifecycleObserver) {
            // Observers that aren't DefaultLifecycleObserver are dropped, and onCreate, onResume
            // and onPause never fire, nor is RESUMED ever the state, whereas androidx dispatches
            // every event to every observer kind.
            if (observer !is DefaultLifecycleObserver) return
            observers += observer
            if (started > 0) observer.onStart(this@ProcessLifecycleOwner)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        override val currentState: State get() = if (started > 0) State.STARTED else State.CREATED
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) observers.toList().forEach { it.onStart(this@ProcessLifecycleOwner) }
            }

            override fun onActivityStopped(activity: Activity) {
                // onStop fires the moment the count reaches zero, whereas androidx delays it
                // briefly so that a configuration change doesn't report a stop.
                if (--started == 0) observers.toList().forEach { it.onStop(this@ProcessLifecycleOwner) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private var owner: ProcessLifecycleOwner? = null

        fun get(): LifecycleOwner {
            val application = currentApplication()
            return owner?.takeIf { it.application === application } ?: ProcessLifecycleOwner(application).also { owner = it }
        }

        private fun currentApplication(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
