// Stand-in for the Flutter engine's Dart executor (the engine is a host that can't be had here).
// It is the engine's messenger and plays the Dart side: it sends method calls to the handler of
// a channel and keeps what the platform invoked on each channel.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = LinkedHashMap<String, MethodChannel.MethodCallHandler>()
    private val invoked = LinkedHashMap<String, MutableList<MethodCall>>()

    val binaryMessenger: BinaryMessenger get() = this

    /** The channels that have a handler. */
    val channels: Set<String> get() = handlers.keys

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun invokeMethod(channel: String, method: String, arguments: Any?) {
        // This only records the call; nothing delivers it to Dart or sends a reply back.
        invoked.getOrPut(channel) { mutableListOf() }.add(MethodCall(method, arguments))
    }

    /** Dart's call of method on channel; the reply may come later. No handler answers notImplemented. */
    fun send(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), reply) ?: reply.notImplemented()
        return reply
    }

    /** What the platform invoked on channel, oldest first. */
    fun invoked(channel: String): List<MethodCall> = invoked[channel].orEmpty()

    /** What Dart receives for one call. */
    class Reply : MethodChannel.Result {
        // A second answer overwrites the first here, while Flutter throws once a reply is already
        // submitted.
        var answered = false
            private set
        var value: Any? = null
            private set
        var errorCode: String? = null
            private set
        var notImplemented = false
            private set

        override fun success(result: Any?) {
            answered = true
            value = result
        }

        // Only the code is kept; Flutter passes the message and details on to Dart too.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            answered = true
            this.errorCode = errorCode
        }

        override fun notImplemented() {
            answered = true
            notImplemented = true
        }
    }
}
