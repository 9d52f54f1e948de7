/*
 * Uploads image bytes to the server's OCR reference-finding endpoint and returns the response
 * text, or an empty string on failure. getVersesFromImage must run off the main thread. It builds
 * an authorized POST, writes the bytes as the body, reads the reply and closes the connection on
 * every path.
 */
package com.solvolio.referencescanner.model

import android.net.Uri
import android.util.Log
import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException
import com.solvolio.utility.net.WebServiceRequest
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.util.Locale

internal class ReferenceScannerClient {

    /**
     * The result stays empty when no authorization header is available, when the status is not
     * 200, or when a WebServiceException is thrown; these errors are only logged.
     */
    fun getVersesFromImage(byteArray: ByteArray): String {
        ThreadUtility.verifyThreadIsInBackground()
        var response = ""

        var connection: WebServiceConnection? = null
        try {
            val accountManager = LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
            val authHeaderValue = accountManager?.getHttpAuthorizeHeaderValue(accountManager.authToken)

            // Without a header, no request is sent.
            if (authHeaderValue != null) {
                // The path joins the secure library server base with ocr/findReferences and adds
                // the device's default language code, such as en, as a query parameter.
                val url = Uri.Builder()
                        .encodedPath(LogosBaseUri.getBaseUri().libraryServerSecure + "ocr/findReferences")
                        .appendQueryParameter("language", Locale.getDefault().language)
                        .build()
                connection = WebServiceConnection.open(url.toString())
                connection.addHeader("Authorization", authHeaderValue)
                connection.setRequestMethod(WebServiceConnection.RequestMethodPost)
                // The body is the raw image bytes with no multipart framing.
                val os = DataOutputStream(connection.outputStream)
                os.write(byteArray)
                os.close()
                os.flush()
                val request = WebServiceRequest(connection)
                request.addAuthHeader(false)

                try {
                    val httpResponse = request.response
                    if (httpResponse.statusCode == HttpURLConnection.HTTP_OK) {
                        response = httpResponse.responseText
                    } else {
                        Log.e(TAG, "Request error: ${httpResponse.statusCode}")
                    }
                } catch (ex: WebServiceException) {
                    Log.e(TAG, ex.message, ex)
                }
            }
        } catch (ex: WebServiceException) {
            Log.e(TAG, ex.message, ex)
        } finally {
            // Runs whether the request succeeded, failed or was never opened.
            connection?.close()
        }

        return response
    }

    companion object {
        private const val TAG = "ReferenceScannerClient"
    }
}
