/*
 * Bridges a WebView page and native code with JSON messages, dispatching the page's messages to
 * registered request and event handlers and sending native requests to the page. Each outgoing
 * request parks its completion in a synchronized map keyed by a random UUID. The completion fires
 * when postMessage receives a response or error with that id. Incoming requests are answered by
 * calling back into the page with a response or error that carries the same id.
 */
package com.lansavio.logosinterop

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.solvolio.architecture.LogosCoroutineScope
import com.solvolio.utility.JsonUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.UUID

class LogosInterop(private val webView: WebView)
{
    private val requestHandlers = mutableMapOf<String, (String?, Completion<String?>) -> (Unit)>()
    private val eventHandlers = mutableMapOf<String, MutableList<(String?) -> Unit>>()
    /**
     * Synchronized because postMessage is called on the WebView's JavaScript bridge thread rather
     * than the caller's thread; each entry is removed once its answer arrives.
     */
    private val pendingResponseHandlersById = Collections.synchronizedMap(mutableMapOf<String, Completion<String?>>())
    private val coroutineScope = LogosCoroutineScope()

    init {
        // Exposes this object to page scripts as window.LogosInterop; only methods annotated with
        // JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(this, "LogosInterop")
    }

    fun addRequestHandler(name: String, handler: (String?, Completion<String?>) -> Unit) {
        // Registering a name again replaces the earlier handler, whereas event handlers
        // accumulate.
        requestHandlers[name] = handler;
    }

    fun addEventHandler(name: String, handler: (String?) -> Unit) {
        eventHandlers.getOrPut(name) { mutableListOf() }.add(handler)
    }

    fun sendRequest(name: String, data: String?, responseHandler: Completion<String?>) {
        val id = UUID.randomUUID().toString()
        val message = LogosInteropMessage(id, LogosInteropKind.REQUEST, name, data)
        // Stored before sending, so the handler is already in place when a reply comes back.
        pendingResponseHandlersById[message.id] = responseHandler;
        sendMessage(message);
    }

    @JavascriptInterface
    fun postMessage(body: String) {
        val message = JsonUtility.fromJson(body, LogosInteropMessage::class.java)

        // A null parse result drops the message without any reply.
        if (message != null) {
            when (message.kind) {
                LogosInteropKind.EVENT -> {
                    eventHandlers[message.name]?.forEach { it(message.data) }
                }
                LogosInteropKind.REQUEST -> {
                    // A request whose name has no handler gets no reply; the handler answers by
                    // invoking the completion, which echoes the request's id and name.
                    requestHandlers[message.name]?.invoke(message.data, { result ->
                        handleResponse(message.id, message.name, result)
                    })
                }
                LogosInteropKind.RESPONSE -> {
                    // remove lets each id be answered at most once; unknown or already answered
                    // ids are ignored.
                    pendingResponseHandlersById.remove(message.id)?.invoke(Result.success(message.data))
                }
                LogosInteropKind.ERROR -> {
                    // The page's error data is not read; the failure always carries a generic
                    // Throwable.
                    pendingResponseHandlersById.remove(message.id)?.invoke(Result.failure(Throwable("Unknown")))
                }
            }
        }
    }

    private fun handleResponse(id: String, name: String, result: Result<String?>) {
        // A success holding null still becomes a RESPONSE with null data; only a failure yields an
        // ERROR, which has no data.
        val message = if (result.exceptionOrNull() === null) {
            LogosInteropMessage(id, LogosInteropKind.RESPONSE, name, data = result.getOrNull());
        } else {
            LogosInteropMessage(id, LogosInteropKind.ERROR, name);
        }
        sendMessage(message);
    }

    private fun sendMessage(message: LogosInteropMessage) {
        // evaluateJavascript must run on the UI thread, so sending is posted to Dispatchers.Main;
        // the message JSON is spliced into the call as an object literal.
        coroutineScope.launch(Dispatchers.Main){
            when(message.kind){
                LogosInteropKind.EVENT -> {
                    webView.evaluateJavascript("window.logos.handleEvent(${JsonUtility.toJson(message)})", null)
                }
                LogosInteropKind.REQUEST -> {
                    webView.evaluateJavascript("window.logos.handleRequest(${JsonUtility.toJson(message)})", null)
                }
                LogosInteropKind.RESPONSE -> {
                    webView.evaluateJavascript("window.logos.handleResponse(${JsonUtility.toJson(message)})", null)
                }
                LogosInteropKind.ERROR -> {
                    webView.evaluateJavascript("window.logos.handleError(${JsonUtility.toJson(message)})", null)
                }
            }
        }
    }
}
