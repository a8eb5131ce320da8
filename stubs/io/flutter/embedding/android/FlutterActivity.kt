// Stand-in for the Flutter engine's Android embedding (the Flutter engine is a host that can't
// be had here): an Activity that makes its engine on create and lets the app configure it.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    /** The engine made in onCreate; its dartExecutor plays the Dart side. */
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    /**
     * The empty default registers no plug-ins, unlike Flutter's, which registers the app's
     * generated plug-ins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
