/*
 * Delegates loading and saving of UserData to TimeWindow.UserDataStore over the injected
 * KeyValueStorage.
 */
package com.evdarex.attribution

/**
 * Stores and retrieves UserData.
 */
internal class UserDataRepository(private val storage: KeyValueStorage) {
    fun getCachedUserData(): UserData? {
        return TimeWindow.UserDataStore.load(storage)
    }

    fun saveUserData(data: UserData) {
        TimeWindow.UserDataStore.save(storage, data)
    }
}
