// Stand-in for the Flutter engine (a host that can't be had here): it holds the messenger that
// stands for the Dart side and attaches the plug-ins added to it. No Dart runs.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(context.applicationContext)

    inner class Plugins(private val applicationContext: Context) {
        /** Attaches plugin to this engine, as the engine does with each registered plug-in. */
        fun add(plugin: FlutterPlugin) {
            // This attaches a plug-in even if its class was already added, which Flutter's
            // registry skips.
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor.binaryMessenger))
        }
    }
}
