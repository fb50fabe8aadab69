/*
 * Puts two native handlers ahead of the Flutter plugin for every incoming push: FriendNotifier is
 * tried first, NotificationHelper second, and a true result from either stops the chain, so super
 * never sees that message.
 */
package com.tordatro.finch.notif

import app.notifications.FriendNotifier
import app.notifications.NotificationHelper

import com.google.firebase.messaging.RemoteMessage

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService

class FinchFirebaseMessagingService : FlutterFirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Native handlers render the message first; anything they don't handle goes to Flutter.
        if (FriendNotifier.handleRemoteMessage(applicationContext, remoteMessage)) return
        if (NotificationHelper.handleRemoteMessage(applicationContext, remoteMessage)) return
        super.onMessageReceived(remoteMessage)
    }
}
