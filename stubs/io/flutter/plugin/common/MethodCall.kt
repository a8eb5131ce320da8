// Stand-in for the Flutter engine's method call (the engine is a host that can't be had here).
package io.flutter.plugin.common

/**
 * argument gives null for non-map arguments, where Flutter's throws ClassCastException.
 */
class MethodCall(val method: String, val arguments: Any?) {
    /** The value of key when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
