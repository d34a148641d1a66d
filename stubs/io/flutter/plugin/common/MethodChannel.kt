// Stand-in for the Flutter embedding's MethodChannel: registers its handler on the messenger under
// its name, and records invokeMethod calls on the messenger instead of sending them to Dart.
package io.flutter.plugin.common

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun interface Result {
        fun success(result: Any?)

        // A Dart side that reads only successes leaves these out; one that checks them overrides them.
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

        fun notImplemented() {}
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?, result: Result? = null) {
        messenger.sent.add(BinaryMessenger.Sent(name, method, arguments, result))
    }
}
