// Stand-in for the Flutter engine's method channel (the engine is a host that can't be had here).
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    /**
     * Flutter also has an overload taking a Result for Dart's reply; there is none here.
     */
    fun invokeMethod(method: String, arguments: Any?) = messenger.invokeMethod(name, method, arguments)

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
