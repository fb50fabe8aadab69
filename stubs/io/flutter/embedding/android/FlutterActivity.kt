/*
 * Stand-in for Flutter's FlutterActivity (on androidx.activity's ComponentActivity, as the health client
 * that FinchActivity builds with itself needs): it creates the engine in onCreate and hands it to
 * configureFlutterEngine, then to cleanUpFlutterEngine in onDestroy. The engine's plugins are
 * attached to the activity before configureFlutterEngine, get its activity results, and are
 * detached in onDestroy. Nothing is drawn.
 */
package io.flutter.embedding.android

import androidx.activity.ComponentActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : ComponentActivity() {
    var flutterEngine: FlutterEngine? = null
        private set

    fun getContext(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        engine.plugins.attachToActivity(this)
        configureFlutterEngine(engine)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (flutterEngine?.plugins?.onActivityResult(requestCode, resultCode, data) != true) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        flutterEngine?.let {
            cleanUpFlutterEngine(it)
            it.plugins.detachFromActivity()
            it.plugins.removeAll()
        }
        flutterEngine = null
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}
}
