/*
 * Keeps a cached online flag that is seeded by a synchronous query when the object is built and
 * then kept current by a ConnectivityManager callback. isOnline only reads the cached flag.
 * Whenever connectivity cannot be determined, because the service, the permission or the query
 * fails, the class reports online so that callers still attempt network work.
 */
package com.evdarex.attribution

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Network connectivity checker that monitors network availability.
 * 
 * Caches connectivity status for fast synchronous checks and updates
 * asynchronously when network capabilities change.
 */
internal class NetworkConnectivity(context: Context) {
    
    private val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    /**
     * This must be declared after connectivityManager; otherwise checkCurrentConnectivity would
     * see it still null and always return true.
     */
    private val isOnline = AtomicBoolean(checkCurrentConnectivity())
    
    init {
        registerCallback()
    }
    
    /**
     * Checks if the device currently has network connectivity.
     * Uses cached value for fast synchronous checks.
     */
    fun isOnline(): Boolean {
        return isOnline.get()
    }
    
    /**
     * Checks connectivity immediately (synchronous).
     * Called on initialization and when needed.
     */
    fun checkCurrentConnectivity(): Boolean {
        // Online means both INTERNET and VALIDATED, so a network that is present but not yet
        // validated, such as one behind a captive portal, counts as offline.
        return try {
            val cm = connectivityManager ?: return true
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: SecurityException) {
            // If we lack permission, assume connected and let the SDK proceed.
            AppLog.warn("NetworkConnectivity", "Cannot check connectivity - permission denied, assuming connected")
            true
        } catch (e: Exception) {
            AppLog.warn("NetworkConnectivity", "Connectivity check failed: ${e.message}, assuming connected")
            true
        }
    }
    
    /**
     * Registers a network callback to track connectivity changes.
     * This provides asynchronous updates when network status changes.
     */
    fun registerCallback() {
        val cm = connectivityManager ?: return

        try {
            // The request asks only for INTERNET, so callbacks also arrive for unvalidated
            // networks; onCapabilitiesChanged applies the stricter test.
            val builder = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // onAvailable marks the device online without checking validation; a following
                    // onCapabilitiesChanged can set it back to false.
                    val wasOffline = !isOnline.getAndSet(true)
                    if (wasOffline) {
                        AppLog.debug("NetworkConnectivity", "Network connectivity restored")
                    }
                }

                override fun onLost(network: Network) {
                    // Mark offline only if no validated connection remains
                    if (!checkCurrentConnectivity()) {
                        val wasOnline = isOnline.getAndSet(false)
                        if (wasOnline) {
                            AppLog.debug("NetworkConnectivity", "Network connectivity lost")
                        }
                    }
                }

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // Consider connection good only for fully validated internet
                    val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    // getAndSet returns the old value, so a log line is written only on an actual
                    // transition.
                    val previous = isOnline.getAndSet(hasInternet)
                    if (previous != hasInternet) {
                        AppLog.debug("NetworkConnectivity", "Network capability changed: hasInternet=$hasInternet")
                    }
                }
            }

            cm.registerNetworkCallback(builder.build(), callback)
            AppLog.debug("NetworkConnectivity", "Registered network connectivity callback")
        } catch (e: SecurityException) {
            // Without a registered callback the flag stays frozen at its initial value for the
            // object's lifetime.
            AppLog.warn("NetworkConnectivity", "Cannot register network callback - permission denied")
        } catch (e: Exception) {
            AppLog.warn("NetworkConnectivity", "Failed to register network callback: ${e.message}")
        }
    }
}
