/* Stand-in for Flutter's ActivityAware: a plugin told when the engine's activity comes and goes. */
package io.flutter.embedding.engine.plugins.activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
