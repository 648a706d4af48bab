// Stand-in for the webview_flutter plugin's proxy APIs: each callback is handed to the Dart side
// as a call on the plugin's channel over the Flutter stand-in's messenger.
package io.flutter.plugins.webviewflutter

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

open class ProxyApi(private val messenger: BinaryMessenger) {
    /**
     * Sends without a reply callback, so any Dart reply is dropped, while the plugin's generated
     * callback methods take a callback for the reply.
     */
    fun send(method: String, vararg arguments: Any?) =
        MethodChannel(messenger, CHANNEL).invokeMethod(method, arguments.toList())

    companion object {
        const val CHANNEL = "plugins.flutter.io/webview"
    }
}

class WebViewClientProxyApi(messenger: BinaryMessenger) : ProxyApi(messenger) {
    class WebViewClientImpl(@JvmField val api: WebViewClientProxyApi) {
        companion object {
            @JvmStatic fun s(client: WebViewClientImpl, view: WebView, request: WebResourceRequest) =
                client.api.send("requestLoading", client, view, request)

            @JvmStatic fun j(client: WebViewClientImpl, view: WebView, request: ClientCertRequest) =
                client.api.send("onReceivedClientCertRequest", client, view, request)
        }
    }

    class WebViewClientCompatImpl(@JvmField val api: WebViewClientProxyApi) {
        companion object {
            @JvmStatic fun A(client: WebViewClientCompatImpl, view: WebView, request: WebResourceRequest) =
                client.api.send("requestLoading", client, view, request)

            @JvmStatic fun p(client: WebViewClientCompatImpl, view: WebView, request: ClientCertRequest) =
                client.api.send("onReceivedClientCertRequest", client, view, request)
        }
    }
}

class JavaScriptChannel(@JvmField val channelName: String, @JvmField val api: ProxyApi) {
    companion object {
        @JvmStatic fun a(channel: JavaScriptChannel?, message: String?) =
            channel!!.api.send("postMessage", channel, message)
    }
}
