// Stand-in for the Flutter engine's messenger between the platform and Dart (the engine is a host
// that can't be had here). Method calls pass as objects: no codec.
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Keeps handler as the one that answers Dart's calls on channel; null removes it. */
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    /** Sends a method call from the platform to Dart on channel. */
    fun invokeMethod(channel: String, method: String, arguments: Any?)
}
