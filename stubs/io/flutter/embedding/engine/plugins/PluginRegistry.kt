/*
 * Stand-in for the Flutter engine's plugin registry: add attaches a plugin to the engine and, if it
 * is ActivityAware and the engine runs in an activity, to that activity. The stand-in
 * FlutterActivity attaches and detaches itself and hands on its activity results, which go to
 * each listener until one handles them.
 */
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry as ChannelPluginRegistry

class PluginRegistry(private val engineBinding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()
    private var activityBinding: Binding? = null

    private class Binding(private val activity: Activity) : ActivityPluginBinding {
        val listeners = ArrayList<ChannelPluginRegistry.ActivityResultListener>()
        override fun getActivity() = activity
        override fun addActivityResultListener(listener: ChannelPluginRegistry.ActivityResultListener) {
            listeners.add(listener)
        }
    }

    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(engineBinding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun attachToActivity(activity: Activity) {
        val binding = Binding(activity)
        activityBinding = binding
        plugins.forEach { (it as? ActivityAware)?.onAttachedToActivity(binding) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        activityBinding?.listeners?.toList()?.any { it.onActivityResult(requestCode, resultCode, data) } ?: false

    fun detachFromActivity() {
        activityBinding = null
        plugins.forEach { (it as? ActivityAware)?.onDetachedFromActivity() }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(engineBinding) }
        plugins.clear()
    }
}
