/*
 * Adds a User-Agent and an Authorization header to each outgoing OkHttp request, then passes it on
 * down the chain. An authenticated account signs the request with its stored auth token; otherwise
 * the header is built from the product configuration's consumer token and secret. Account failures
 * are rethrown as RetrofitWebServiceException, which is an IOException, so they surface as
 * ordinary I/O failures of the call.
 */
package com.solvolio.architecture

import android.accounts.AuthenticatorException

import com.lansavio.account.AccountMissingException
import com.lansavio.account.NeedsAuthenticationException
import com.lansavio.account.OAuthUtility
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.accounts.AccountManagerUtility
import com.solvolio.utility.net.HttpUtility

import okhttp3.Interceptor
import okhttp3.Response

class HttpClientAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
            chain.request()
                    .newBuilder()
                    .addHeader("User-Agent", HttpUtility.getUserAgent())
                    .apply {
                        // Headers are added rather than set, so an Authorization header already on
                        // the request stays alongside this one.
                        getAuthorisationHeaders().forEach { addHeader(it.key, it.value) }
                    }.run {
                        chain.proceed(build())
                    }

    private fun getAuthorisationHeaders(): Map<String, String> {
        val accountManager = OurAccountManager.getInstance()
        try {
            // Authentication state is checked on every request, so a login or logout applies to
            // the next call without rebuilding the client.
            if (accountManager.isAuthenticated) {
                return mapOf("Authorization" to accountManager.getHttpAuthorizeHeaderValue(accountManager.authToken))
            } else {
                CommonLogosServices.getProductConfiguration().let {
                    return mapOf("Authorization" to OAuthUtility.getAuthorizationHeader(it.consumerToken, it.consumerSecret))
                }
            }
        } catch (e: AuthenticatorException) {
            // Sending broadcast for re-authenticate only if 401 or account missing, not on network issues
            throw RetrofitWebServiceException("Failed to re-authenticate", e)
        } catch (e: AccountMissingException) {
            // The re-authentication broadcast goes out only while the account manager still
            // reports being authenticated; anonymous callers just get the exception.
            if (accountManager.isAuthenticated) {
                AccountManagerUtility.sendReauthenticateBroadcast()
            }

            throw RetrofitWebServiceException("Account missing, sending broadcast to start re-authentication (if previously authenticated)", e)
        } catch (e: NeedsAuthenticationException) {
            if (accountManager.isAuthenticated) {
                AccountManagerUtility.sendReauthenticateBroadcast()
            }
            throw RetrofitWebServiceException("Unauthorized, sending broadcast to start re-authentication (if previously authenticated)", e)
        }
    }
}
