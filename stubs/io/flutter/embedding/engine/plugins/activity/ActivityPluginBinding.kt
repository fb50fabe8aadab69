/* Stand-in for Flutter's ActivityPluginBinding: the activity the engine runs in, and its results. */
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry

interface ActivityPluginBinding {
    fun getActivity(): Activity

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener)
}
