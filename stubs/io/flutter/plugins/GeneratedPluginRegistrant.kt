/* Stand-in for Flutter's generated plugin registrant: the app's Flutter plugins are not part of this build. */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(@Suppress("UNUSED_PARAMETER") flutterEngine: FlutterEngine) {}
}
