/*
 * Stores a UTMParameters value as JSON under one fixed key in a caller-supplied KeyValueStorage
 * and reads it back, through a single Moshi adapter built on first use.
 */
package com.evdarex.attribution

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Cache for referrer UTM parameters.
 */
object UtmReferrerCache {
    private const val STORAGE_KEY = "appstack_cached_referrer"

    private val adapter: JsonAdapter<UTMParameters> by lazy {
        Moshi.Builder().build().adapter(UTMParameters::class.java)
    }

    /**
     * Load cached referrer UTM parameters.
     */
    fun loadCachedParameters(storage: KeyValueStorage): UTMParameters? =
        storage.getString(STORAGE_KEY)?.let {
            // Malformed or mismatched JSON yields null instead of throwing, so callers treat it as
            // no cached value.
            runCatching { adapter.fromJson(it) }.getOrNull()
        }

    /**
     * Save referrer UTM parameters to cache.
     */
    fun saveCachedParameters(
        storage: KeyValueStorage,
        params: UTMParameters,
    ) {
        runCatching {
            storage.putString(STORAGE_KEY, adapter.toJson(params))
        }
    }
}
