/*
 * Returns a persisted installation id, creating and storing a random UUID on first use.
 * Double-checked locking keeps threads from generating competing ids.
 */
package com.evdarex.attribution

import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class InstallationIdProviderImpl(
    private val storage: KeyValueStorage
) : InstallationIdProvider {
    private val lock = ReentrantLock()

    override fun getInstallationId(): String {
        // Fast path: check if already exists without lock
        storage.getString("appstack_install_id")?.let { return it }

        // Slow path: acquire lock and check again
        lock.withLock {
            // Double-check inside lock
            storage.getString("appstack_install_id")?.let { return it }
            
            // Generate new ID
            return generateInstallationId()
        }
    }
    
    /**
     * This writes unconditionally, so calling it directly replaces any stored id instead of
     * reusing it.
     */
    fun generateInstallationId(): String {
        val id = UUID.randomUUID().toString()
        storage.putString("appstack_install_id", id)
        AppLog.debug("InstallationIdProvider", "Generated new installation ID: $id")
        return id
    }
}
