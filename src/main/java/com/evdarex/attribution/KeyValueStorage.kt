/*
 * Defines the string storage contract that SDK code reads and writes through, with separate plain
 * and synchronous writes, plus a helper that writes through it.
 */
package com.evdarex.attribution

/**
 * Interface for key-value storage operations.
 */
interface KeyValueStorage {
    /** Read a string value. */
    fun getString(key: String): String?

    /** Write a string value. */
    fun putString(
        key: String,
        value: String,
    )

    /** Write a string value synchronously. */
    fun putStringSync(
        key: String,
        value: String,
    )

    /** Remove a value by key. */
    fun remove(key: String)

    /** Clear all stored values. */
    fun clear()
}

/**
 * Helper functions for SDK storage operations.
 */
internal object StorageHelper {
    /**
     * Writes a string value to storage.
     */
    fun putValidated(
        storage: KeyValueStorage,
        key: String,
        value: String,
    ) {
        // Forwards the key and value unchanged through the plain putString, not putStringSync.
        storage.putString(key, value)
    }
}
