/* Stand-in for Flutter's FlutterLoader: no native engine is loaded here, so both calls do nothing. */
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
    fun startInitialization(@Suppress("UNUSED_PARAMETER") applicationContext: Context) {}

    fun ensureInitializationComplete(
        @Suppress("UNUSED_PARAMETER") applicationContext: Context,
        @Suppress("UNUSED_PARAMETER") args: Array<String>?,
    ) {}
}
