/*
 * Fetches matched user data in the background at most until something is cached. Each
 * fetchUserData call launches a coroutine that checks the repository cache under a mutex. Only if
 * the cache is empty does it get the installation id, ask the client for a match and save a
 * non-null result. The mutex serializes concurrent calls, so a later call waits and then finds the
 * data already cached.
 */
package com.evdarex.attribution

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches matched user data and caches it if none is cached yet.
 */
internal class UserDataMatcher(
    private val client: AttributionClient,
    private val repository: UserDataRepository,
    private val installationIdProvider: InstallationIdProvider,
    scope: CoroutineScope? = null
) {
    /**
     * With no injected scope, the SupervisorJob keeps one failed launch from cancelling later
     * fetches.
     */
    private val scope: CoroutineScope = scope ?: CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()

    fun fetchUserData(appId: String) {
        scope.launch {
            mutex.withLock {
                if (repository.getCachedUserData() != null) {
                    AppLog.d(TAG, "Skip match fetch: user data already cached for appId=$appId")
                    // return@launch ends the coroutine, and withLock still releases the mutex on
                    // the way out.
                    return@launch
                }

                try {
                    val appstackId = installationIdProvider.getOrCreateAppStackInternalId()
                    AppLog.d(TAG, "Starting match fetch for appId=$appId appstackId=$appstackId")
                    val userData = client.fetchUserData(appId, appstackId)
                    if (userData != null) {
                        repository.saveUserData(userData)
                        AppLog.d(
                            TAG,
                            "Cached match payload for appId=$appId deeplinkId=${userData.deeplinkId} gclid=${userData.gclid} queryParams=${userData.queryParams?.isNotEmpty() == true}"
                        )
                    } else {
                        AppLog.w(TAG, "Match fetch returned no data for appId=$appId")
                    }
                } catch (ex: Throwable) {
                    // The exception is only logged, so the cache stays empty and the next call
                    // tries again.
                    AppLog.w(TAG, "Match fetch failed: $ex")
                }
            }
        }
    }

    private companion object {
        private const val TAG = "UserDataMatcher"
    }
}
