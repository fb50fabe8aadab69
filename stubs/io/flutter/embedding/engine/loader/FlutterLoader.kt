/*
 * Stand-in for Flutter's FlutterLoader: no native engine is loaded here; it keeps the engine
 * switches it was initialized with.
 */
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
    var engineArgs: List<String> = emptyList()
        private set

    fun startInitialization(@Suppress("UNUSED_PARAMETER") applicationContext: Context) {}

    fun ensureInitializationComplete(@Suppress("UNUSED_PARAMETER") applicationContext: Context, args: Array<String>?) {
        engineArgs = args?.toList().orEmpty()
    }
}
