/*
 * Builds and holds the SDK's working parts: create() wires storage, network, referrer,
 * installation-id and user-data pieces from a Config, starts a background remote config fetch, and
 * constructs the holder with a local RemoteConfig derived from the same Config. The constructor
 * immediately builds an EventTracker and an EventTrackerLauncher from that local config. Later
 * configs go through onRemoteConfigChanged or applyConfig into setupComponents, which stores the
 * config, notifies the existing tracker and replaces the launcher. The tracker reads the
 * remoteConfig field through a lambda at each use rather than keeping its own copy.
 */
package com.evdarex.attribution

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

/**
 * Holds the components used by the SDK and creates them from a [Config].
 */
class AttributionComponents(
    val storage: KeyValueStorage,
    val network: AttributionApi,
    val referrerProvider: ReferrerProvider,
    val installationIdProvider: InstallationIdProvider,
    val userDataRepository: UserDataRepository,
    val userDataMatcher: UserDataMatcher,
    private val connectivityChecker: NetworkConnectivity,
    val remoteConfigDeferred: Deferred<RemoteConfig>,
    initialRemoteConfig: RemoteConfig,
    private val debugMode: Boolean,
) {
    // Created by setupComponents()
    @Volatile
    lateinit var eventTracker: EventTracker
        private set

    /**
     * Replaced on every config change, not only at first setup, so it is volatile for readers on
     * other threads.
     */
    @Volatile
    lateinit var flushScheduler: EventTrackerLauncher
        private set

    /**
     * Starts as the local config and is overwritten by setupComponents; the tracker's
     * resolveRemoteConfig lambda reads this field.
     */
    @Volatile
    var remoteConfig: RemoteConfig = initialRemoteConfig
        private set

    @Volatile
    var isPaused: Boolean = false

    /**
     * Runs after the property initializers above, so remoteConfig already holds
     * initialRemoteConfig and eventTracker is still uninitialized, which sends setupComponents
     * down its creation branch.
     */
    init {
        setupComponents(initialRemoteConfig)
    }

    companion object {
        /**
         * Creates a new instance of AttributionComponents with the given configuration.
         *
         * @param context The application context.
         * @param config The SDK configuration.
         * @param listener The listener for initialization events.
         * @return A configured AttributionComponents instance.
         */
        fun create(
            context: Context,
            config: Config,
            listener: com.evdarex.attribution.InitListener?,
        ): AttributionComponents {
            // If SharedPrefsStorage cannot be built, a map held in memory is used instead, so
            // stored values last only for the life of this instance.
            val storage =
                try {
                    SharedPrefsStorage(context)
                } catch (t: Throwable) {
                    AppLog.warn("Components", "SharedPrefsStorage unavailable, using in-memory: $t")
                    InMemoryStorage()
                }

            val network =
                LazyNetworkClient(
                    apiBaseUrl = config.endpointBaseUrl,
                    apiKey = config.apiKey,
                )

            // These providers and the repository all share the one storage instance chosen above.
            val installationIdProvider =
                InstallationIdProviderImpl(
                    storage = storage,
                )
            val referrerProvider =
                ReferrerProviderImpl(
                    context = context,
                    storage = storage,
                )
            val userDataRepository =
                UserDataRepository(
                    storage = storage,
                )
            val attributionClient = AttributionClient()
            val userDataMatcher =
                UserDataMatcher(
                    attributionClient = attributionClient,
                    userDataRepository = userDataRepository,
                    installationIdProvider = installationIdProvider,
                )
            val connectivityChecker = NetworkConnectivity(context = context)

            // SupervisorJob keeps a failed child, such as the fetch below, from cancelling the
            // scope, and Dispatchers.Default keeps the fetch off the calling thread.
            val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

            // Start fetching remote config asynchronously, but don't block the constructor.
            // If remote config is disabled, the local config is used instead.
            val remoteConfigDeferred =
                if (config.remoteConfigEnabled) {
                    // async starts right away, so the fetch runs while create() continues and
                    // returns.
                    sdkScope.async {
                        try {
                            val fetchedConfig = network.fetchRemoteConfig()
                            AppLog.info("Components", "Remote config network fetch successful: appId=${fetchedConfig.appId}")
                            return@async fetchedConfig
                        } catch (e: AuthenticationException) {
                            AppLog.error("Components", "Authentication failed with API key - SDK will be disabled: $e")
                            listener?.onError(e) // Notify the listener of the auth failure
                            // Rethrowing makes remoteConfigDeferred complete exceptionally, so
                            // anyone awaiting it gets the AuthenticationException.
                            throw e // Re-throw so the deferred fails
                        } catch (t: Throwable) {
                            // For any other error, fall back to a default configuration.
                            AppLog.error("Components", "Failed to fetch remote config: $t – falling back to defaults")
                            // Only appId is set here, so every other field takes RemoteConfig's
                            // defaults; with config.appId null, the app's package name is used.
                            return@async RemoteConfig(appId = config.appId ?: context.packageName)
                        }
                    }
                } else {
                    // Remote config is disabled, use local config only
                    sdkScope.async {
                        // Wrapped in a Deferred so callers can await remoteConfigDeferred the same
                        // way whether or not the remote fetch is enabled.
                        RemoteConfig(
                            appId = config.appId ?: context.packageName,
                            enabled = config.sdkEnabled,
                        )
                    }
                }

            // The local config is used for the initial EventTracker creation.
            val initialRemoteConfig =
                RemoteConfig(
                    appId = config.appId ?: context.packageName,
                    enabled = config.sdkEnabled,
                )

            return AttributionComponents(
                storage = storage,
                network = network,
                referrerProvider = referrerProvider,
                installationIdProvider = installationIdProvider,
                userDataRepository = userDataRepository,
                userDataMatcher = userDataMatcher,
                connectivityChecker = connectivityChecker,
                remoteConfigDeferred = remoteConfigDeferred,
                initialRemoteConfig = initialRemoteConfig,
                debugMode = config.debugModeEnabled,
            )
        }

        /**
         * ConcurrentHashMap lets the components touch the fallback storage from different threads
         * without extra locking.
         */
        private class InMemoryStorage : KeyValueStorage {
            private val map = ConcurrentHashMap<String, String>()

            override fun getString(key: String): String? = map[key]

            override fun putString(
                key: String,
                value: String,
            ) {
                map[key] = value
            }

            override fun remove(key: String) {
                map.remove(key)
            }

            override fun clear() {
                map.clear()
            }
        }
    }

    /**
     * Initializes the event tracker and flush scheduler with the given remote config.
     * If components are already initialized, it calls the update method instead.
     */
    private fun setupComponents(newRemoteConfig: RemoteConfig) {
        // Set before the tracker is created or updated, so the lambda and onConfigUpdated see the
        // new value.
        remoteConfig = newRemoteConfig
        // The lateinit check separates the first call, made from init, from later config updates.
        if (!::eventTracker.isInitialized) {
            eventTracker =
                EventTracker(
                    storage = storage,
                    network = network,
                    installationIdProvider = installationIdProvider,
                    referrerProvider = referrerProvider,
                    userDataRepository = userDataRepository,
                    connectivityChecker = connectivityChecker,
                    resolveRemoteConfig = { remoteConfig },
                    debugMode = debugMode,
                )
            // The launcher gets the config value itself rather than a lambda, which is why a new
            // one is built on each change.
            flushScheduler = EventTrackerLauncher(eventTracker, newRemoteConfig)
        } else {
            eventTracker.onConfigUpdated(newRemoteConfig)
            flushScheduler = EventTrackerLauncher(eventTracker, newRemoteConfig)
        }
    }

    /**
     * Applies a new remote configuration to the components.
     *
     * @param config The new remote configuration to apply.
     */
    fun applyConfig(config: RemoteConfig) {
        // Unlike onRemoteConfigChanged, there is no equality check, so an identical config still
        // notifies the tracker and rebuilds the launcher.
        setupComponents(config)
    }

    /**
     * Called when the remote config is updated.
     * Only updates if the new config is different from the current one.
     *
     * @param newConfig The updated remote configuration.
     */
    fun onRemoteConfigChanged(newConfig: RemoteConfig) {
        // Compared with equals, so a config equal to the current one causes no rebuild and no log
        // entries.
        if (newConfig != remoteConfig) {
            AppLog.info("Components", "Remote config changed, updating components")
            // These entries are written only when the config has actually changed.
            AttributionLog.putEntry("Remote Config Enabled", newConfig.enabled)
            AttributionLog.putEntry("Remote Config App ID", newConfig.appId)
            setupComponents(newConfig)
        }
    }
}
