/*
 * The Android notification channel a communication notification is posted on: the id and name
 * Dart passes, or the default channel when either is blank.
 */
package com.tordatro.finch.notif

data class LocalNotifChannel(val id: String, val name: String) {
    companion object {
        private const val DEFAULT_ID = "communication_local_notif"
        private const val DEFAULT_NAME = "Messages"

        fun defaultChannel() = LocalNotifChannel(DEFAULT_ID, DEFAULT_NAME)

        fun from(id: String?, name: String?): LocalNotifChannel =
            if (id.isNullOrBlank() || name.isNullOrBlank()) defaultChannel() else LocalNotifChannel(id, name)
    }
}

/** The name NotificationBridge builds it under. */
typealias CommunicationChannel = LocalNotifChannel
