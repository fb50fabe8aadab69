/*
 * Stand-in for the firebase_messaging plugin's service, which hands each push to Dart. No Dart
 * runs here, so a push that reaches it goes no further.
 */
package io.flutter.plugins.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.messaging.RemoteMessage

open class FlutterFirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
