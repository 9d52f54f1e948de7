package com.lansavio.logosinterop

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.solvolio.architecture.HttpClientAuthInterceptor
import com.solvolio.architecture.TaggingSocketFactory
import com.solvolio.commonlogos.LogosBaseUri
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class LogosUrlSchemeInterceptor() {
    /**
     * Every call goes through HttpClientAuthInterceptor and TaggingSocketFactory, with 20-second
     * connect and read timeouts.
     */
    private var baggageClient = OkHttpClient.Builder()
            .addInterceptor(HttpClientAuthInterceptor())
            .socketFactory(TaggingSocketFactory())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

    fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url

        if (url != null &&
                url.scheme == "logos-resource" &&
                url.host == "baggage" &&
                url.pathSegments.size == 2) {
            val res = url.pathSegments[0]
            val fileName = url.pathSegments[1]
            val baggageUrl = createBaggageUrl(res, fileName)
            if (baggageUrl != null) {
                val request = Request.Builder()
                        .url(baggageUrl)
                        .build()
                    val response = baggageClient.newCall(request).execute()
                if (response.isSuccessful) {
                    // The encoding is passed as null; the WebView reads the body stream.
                    return WebResourceResponse(
                            response.header("Content-Type"),
                            null,
                            response.body?.byteStream())
                }
            }
        }

        return null
    }

    private fun createBaggageUrl(res: String, path: String): HttpUrl? {
        // path may have a "location" portion like "###LOC###/filepath"
        val locSep = path.lastIndexOf("/")

        val pathVal: String
        val locVal: String?
        if (locSep != -1) {
            pathVal = path.substring(locSep+1)
            locVal = path.substring(0, locSep)
        }
        else {
            pathVal = path
            locVal = null
        }

        val libraryResourcesService = LogosBaseUri.getBaseUri().libraryResourcesService
        // Gives <service>/resources/baggage/content/<pathVal>?res=<res>, plus loc when present;
        // pathVal is added as already encoded, and an unparsable service URL yields null.
        var urlBuilder = libraryResourcesService.toHttpUrlOrNull()?.newBuilder()
                ?.addPathSegment("resources")
                ?.addPathSegment("baggage")
                ?.addPathSegment("content")
                ?.addEncodedPathSegment(pathVal)
                ?.addQueryParameter("res", res)

        if (locVal != null) {
            urlBuilder = urlBuilder?.addQueryParameter("loc", locVal)
        }

        return urlBuilder?.build()
    }
}
