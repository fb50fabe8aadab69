/*
 * Removes stored entries for this app's widget providers that the AppWidgetManager no longer
 * reports as installed. The stored names sit under providersKey, and each provider has its own
 * entry under providerKey(className). The store object is created lazily and cached in the
 * companion under a lock on Companion, so every registry instance reuses the first one created.
 */
package app.widget.registry

import android.appwidget.AppWidgetManager
import android.content.Context

/**
 * Handles tracking current Providers
 */
class AppWidgetRegistry(private val context: Context) {

    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    private val dataStore by lazy { getOrCreateDataStore() }

    companion object {

        private val providersKey = L0.h_2.h("list::Providers")
        private fun providerKey(className: String) = L0.h_2.g("provider:${className}")
        private val Context.appManagerDataStore by K0.a_2.b("GlanceAppWidgetManager")

        private var cachedDataStore: H0.h_2<L0.f_2>? = null
    }

    private fun getOrCreateDataStore(): H0.h_2<L0.f_2> {
        synchronized(Companion) {
            // The cache is read and written inside the lock, so two callers racing on first use
            // get the same object.
            return cachedDataStore ?: context.appManagerDataStore.also { cachedDataStore = it }
        }
    }


    /**
     * Delete any widgets and their preferences from the DataStore that are no longer installed on the Device
     */
    suspend fun syncProviders() {
        val packageName = context.packageName
        val currentProviderInfos =
            appWidgetManager.installedProviders.filter { it.provider.packageName == packageName }
        // Only class names are compared, so the package filter above is what keeps other apps'
        // providers out of the set.
        val currentProviders = currentProviderInfos.map { it.provider.className }.toSet()

        dataStore.b { prefs ->
            val storedProviders = prefs.b(providersKey) ?: return@b prefs

            val providersToDelete = storedProviders.filter { it !in currentProviders }
            // When nothing was stored or no stored name is stale, prefs are returned unchanged and
            // nothing is written.
            if (providersToDelete.isEmpty()) {
                return@b prefs
            }

            val mutablePrefs = prefs.c()
            // The stale names are removed from the list, and each stale provider's own entry is
            // removed in the same pass, so the list and the per-provider entries stay in step.
            mutablePrefs.j(providersKey, storedProviders - providersToDelete)
            providersToDelete.forEach { providerName ->
                mutablePrefs.i(providerKey(providerName))
            }
            mutablePrefs.d()
        }
    }
}
