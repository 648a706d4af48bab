// Stand-in for the Flutter engine's method channels, which no registry serves: a call made on a
// channel name goes to the handler registered under that name on the same messenger.
package io.flutter.plugin.common

open class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        val handler = messenger.handlers[name]
        if (handler == null) callback?.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), callback ?: Ignored)
    }

    private object Ignored : Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }
}
