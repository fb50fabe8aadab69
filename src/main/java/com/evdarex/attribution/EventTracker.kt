/*
 * Turns app calls into timestamped, uniquely identified events, queues them, and later sends them
 * to the attribution API in batches. trackEvent is the producer: it checks the rate limiter, adds
 * the cached deeplinkId and cleaned gclid, then puts the event into the queue and the pending log.
 * flushEvents is the consumer. It runs one batch at a time, after the circuit-breaker,
 * connectivity and appId checks. It adds UTM/referrer data and install and customer ids.
 * Authentication errors drop the batch, any other failure puts it back in the queue, and both
 * count toward the circuit breaker.
 */
package com.evdarex.attribution

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

internal class EventTracker(
    private val storage: KeyValueStorage,
    private val network: AttributionApi,
    private val installationIdProvider: InstallationIdProvider,
    private val referrerProvider: ReferrerProvider,
    private val userDataRepository: UserDataRepository,
    private val connectivityChecker: NetworkConnectivity,
    private val getRemoteConfig: () -> RemoteConfig,
    private val debugEnabled: Boolean
) {
    @Volatile private var eventQueue = EventQueue(storage, 1000)
    @Volatile private var rateLimiter = RateLimiter(300)
    @Volatile private var circuitBreaker = CircuitBreaker(
        threshold = 5
    )

    /**
     * A refused rate-limiter permit discards the event silently, with no queueing and no log
     * entry.
     */
    fun trackEvent(type: EventType, customName: String?, params: Map<String, Any>?) {
        if (!rateLimiter.tryAcquire()) {
            return
        }
        // The safe cast keeps revenue only when it is a Double; an Int value such as 5 yields null
        // here while still travelling inside params.
        val revenue = params?.get("revenue") as? Double
        
        // Get deeplinkId from cached user data
        val userData = userDataRepository.getCachedUserData()
        val deeplinkId = userData?.deeplinkId
        
        // Sanitize gclid from cached user data
        val sanitizedGclid = sanitizeGclid(userData)
        
        // Custom events carry the caller's name, which may be null, while standard ones use the
        // enum constant's name; the timestamp is in whole seconds, e.g. 12345678 ms becomes 12345.
        val event = TrackedEvent(
            id = UUID.randomUUID().toString(),
            type = if (type == EventType.CUSTOM) "CUSTOM" else "STANDARD",
            name = if (type == EventType.CUSTOM) customName else type.name,
            source = "MANUAL",
            timestamp = System.currentTimeMillis() / 1000,
            revenue = revenue,
            params = params,
            debug = debugEnabled,
            deeplinkId = deeplinkId,
            gclid = sanitizedGclid
        )
        eventQueue.add(event)
        AttributionLog.addPending(event)
    }
    
    fun sanitizeGclid(userData: UserData?): String? {
        return com.evdarex.attribution.AppstackAttributionSdk.sanitizeGclid(userData?.gclid)
    }
    
    /**
     * All flush work runs inside the mutex, so concurrent callers queue up rather than sending the
     * same queued events twice.
     */
    suspend fun flushEvents(limit: Int = 50) {
        flushMutex.withLock {
            // Check circuit breaker first
            if (circuitBreaker.isOpen()) {
                AppLog.debug("EventTracker", "Skipping flush - circuit breaker is open")
                return@withLock
            }

            // Check network connectivity
            if (!connectivityChecker.isOnline()) {
                AppLog.debug("EventTracker", "Skipping flush - no network connectivity")
                AttributionLog.putEntry("Last Flush", "Skipped - No Network (${AttributionLog.currentTime()})")
                return@withLock
            }

            // The failure paths below add these events back to the queue, so a batch taken here is
            // only lost on success or auth failure.
            val events = eventQueue.takeBatch(limit)
            if (events.isEmpty()) return@withLock

            val utm = referrerProvider.getUtmParameters()
            
            // Get cached user data for deeplinkId and gclid
            val userData = userDataRepository.getCachedUserData()
            val deeplinkId = userData?.deeplinkId
            // Sanitize gclid; fallback to UTM-derived gclid if cache lacks one
            val sanitizedGclid = sanitizeGclid(userData) ?: utm?.gclid

            // Validate appId before making the request
            val appId = getRemoteConfig().appId
            // A blank appId re-queues the batch without recording a breaker failure, so a missing
            // config never opens the breaker.
            if (appId.isBlank()) {
                AppLog.warn("EventTracker", "Skipping event flush - invalid or empty appId")
                // Re-queue events for later retry
                events.forEach { eventQueue.add(it) }
                return@withLock
            }

            val payload = EventsBatchPayload(
                appId = appId,
                installId = installationIdProvider.getInstallationId(),
                customerUserId = storage.getString("appstack_customer_user_id"),
                sdkVersion = SdkInfo.getVersion(),
                utmSource = utm?.utmSource,
                utmMedium = utm?.utmMedium,
                utmCampaign = utm?.utmCampaign,
                utmTerm = utm?.utmTerm,
                utmContent = utm?.utmContent,
                gclid = sanitizedGclid,
                rawReferrer = utm?.rawReferrer,
                referrerClickTimestamp = utm?.referrerClickTimestampSec,
                appInstallTimestamp = utm?.appInstallTimestampSec,
                deeplinkId = deeplinkId,
                events = events
            )
            try {
                network.postEvents(payload)
                circuitBreaker.recordSuccess()
                AttributionLog.addSent(events)
                AttributionLog.putEntry("Last Flush", "Success (${AttributionLog.currentTime()}), ${events.size} events")
            } catch (e: AuthenticationException) {
                // The batch is not re-queued on authentication errors, so these events are lost,
                // yet the failure still counts toward opening the breaker.
                AppLog.error("EventTracker", "Authentication failed during event flush - dropping events: $e")
                // Drop events for auth failures
                circuitBreaker.recordFailure()
                AttributionLog.putEntry("Last Flush", "Auth Failure (${AttributionLog.currentTime()})")
            } catch (e: Throwable) {
                // Any other error returns the batch to the queue for a later flush and counts as a
                // failure toward the threshold of 5. A cancelled flush only re-queues and is passed
                // on.
                events.forEach { eventQueue.add(it) }
                if (e is CancellationException) throw e
                circuitBreaker.recordFailure()
                AttributionLog.putEntry("Last Flush", "Network Failure (${AttributionLog.currentTime()})")
            }
        }
    }

    fun onConfigUpdated(newConfig: RemoteConfig) {
    }

    companion object {
        /**
         * The mutex lives in the companion object, so flushes from every EventTracker instance in
         * the process are serialized against each other.
         */
        private val flushMutex = Mutex()
    }
}
