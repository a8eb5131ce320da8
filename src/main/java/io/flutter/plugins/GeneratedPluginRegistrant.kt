/*
 * Adds the CleverTap Flutter plug-in to the given engine's plug-in registry; it is the only
 * plug-in added.
 */
package io.flutter.plugins

import clevertap.flutter.FlutterClevertapPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * Registers the project's Flutter plug-ins with the engine.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterClevertapPlugin())
    }
}
