/*
 * Runs EventTracker.flushEvents on a background Default-dispatcher scope, where a SupervisorJob
 * keeps one failed flush from cancelling later launches.
 */
package com.evdarex.attribution

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class EventTrackerLauncher(
    private val tracker: EventTracker,
    private val remoteConfig: RemoteConfig
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun launchFlush() {
        scope.launch {
            tracker.flushEvents()
        }
    }
}
