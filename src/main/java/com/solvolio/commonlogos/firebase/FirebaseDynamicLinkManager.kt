/*
 * Reads a Firebase Dynamic Link from a launching intent when the device is online. It keeps the
 * link's Uri and its "email" query parameter in process-wide state, and tells the caller through a
 * callback whether a non-blank email is stored. Failure and lack of network both pass false.
 */
package com.solvolio.commonlogos.firebase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.solvolio.utility.ConnectivityUtility

object FirebaseDynamicLinkManager {
    /**
     * The Uri of a Firebase Deep Link, if one has been received.
     */
    var deepLink: Uri? = null
        private set

    /**
     * The "email" query parameter of the Deep Link Uri, read on receipt.
     */
    var email: String? = null
        private set

    fun initialize(activity: Activity,
                   intent: Intent,
                   deepLinkProcessor: (deepLinkExists: Boolean) -> Unit) {
        if (ConnectivityUtility.isConnected()) {
            Firebase.dynamicLinks
                .getDynamicLink(intent)
                .addOnSuccessListener(activity) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        Log.d("FirebaseDynamicLinkManager", "Firebase Dynamic Link Success")
                        val dynamicLinkUri: Uri? = pendingDynamicLinkData.link
                        if (dynamicLinkUri != null) {
                            Log.d("FirebaseDynamicLinkManager", "Got Firebase Dynamic Link $dynamicLinkUri")
                            deepLink = dynamicLinkUri
                            // A link without an email parameter resets email to null, so the
                            // callback then gets false.
                            email = dynamicLinkUri.getQueryParameter("email")
                        }
                    }
                    // This tests the stored email, not only this result, so an email kept from an
                    // earlier call still yields true when no link arrives this time.
                    deepLinkProcessor(!email.isNullOrBlank())
                }
                .addOnFailureListener(activity) { e ->
                    Log.w("FirebaseDynamicLinkManager", "Firebase Dynamic Link Failure", e)
                    deepLinkProcessor(false)
                }
        } else {
            Log.i("FirebaseDynamicLinkManager", "Firebase Dynamic Link - no network")
            deepLinkProcessor(false)
        }
    }
}
