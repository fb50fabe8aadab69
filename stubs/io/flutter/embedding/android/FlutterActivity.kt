/*
 * Stand-in for Flutter's FlutterActivity (on androidx.activity's ComponentActivity, as the health client
 * that FinchActivity builds with itself needs): it creates the engine in onCreate and hands it to
 * configureFlutterEngine, then to cleanUpFlutterEngine in onDestroy. Nothing is drawn.
 */
package io.flutter.embedding.android

import androidx.activity.ComponentActivity
import android.content.Context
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
        configureFlutterEngine(engine)
    }

    override fun onDestroy() {
        flutterEngine?.let { cleanUpFlutterEngine(it) }
        flutterEngine = null
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}
}
