/*
 * Static client for the remote auth service. It registers users, signs them in and fetches access
 * credentials over HTTPS, posting JSON bodies and parsing JSON replies into
 * UserAccessCredentialsDto. The endpoint bases, the session cookie prefix, an account-name suffix
 * and a test flag are shared static fields that setUseTest switches together, so it should run
 * before any request. Registration and sign-in both end in readSignInResult, which picks the
 * session cookie out of the Set-Cookie headers and builds the account name. Failures are logged
 * and returned as null rather than thrown.
 */
package com.lansavio.account;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

final class LansavioAccountServerUtilities
{
   private static final String TAG = LansavioAccountServerUtilities.class.getName();

   /**
    * These defaults equal what setUseTest(false) assigns.
    */
   private static String s_accountNameSuffix = "";
   private static String s_accountServicesBase = "https://accountsapi.solvolio.com/v1/";
   private static String s_authServicesBase = "https://auth.solvolio.com/oauth/v1/";
   private static String s_cookiePrefix = "auth-services";
   private static boolean s_useTest;

   /**
    * Immutable outcome of registration or sign-in. ssoCookie is null for an impersonator result
    * that came back without a session cookie.
    */
   public static class SignInResult
   {
      public SignInResult(String accountName, String ssoCookie, UserAccessCredentialsDto accessCredentials)
      {
         this.accountName = accountName;
         this.ssoCookie = ssoCookie;
         this.accessCredentials = accessCredentials;
      }

      public final String accountName;
      public final String ssoCookie;
      public final UserAccessCredentialsDto accessCredentials;
   }

   /**
    * Switches every endpoint and naming value at once. For example, true gives account names
    * ending in (TEST) and the cookie prefix test-auth-services.
    */
   public static void setUseTest(boolean useTest)
   {
      s_authServicesBase = useTest ? "https://test.auth.solvolio.com/oauth/v1/" : "https://auth.solvolio.com/oauth/v1/";
      s_accountServicesBase = useTest ? "https://test.accountsapi.solvolio.com/v1/" : "https://accountsapi.solvolio.com/v1/";
      s_cookiePrefix = useTest ? "test-auth-services" : "auth-services";
      s_accountNameSuffix = useTest ? " (TEST)" : "";
      s_useTest = useTest;
   }

   public static SignInResult register(
      String userName,
      String emailAddress,
      String password,
      boolean isSolicitable,
      String userAgent,
      String applicationKey,
      String applicationSecret,
      String applicationName,
      String referredBy)
   {
      HttpsURLConnection request = null;

      try
      {
         // applicationName is concatenated into the query string as is, so it must already be
         // URL-safe.
         request = (HttpsURLConnection)new URL(s_authServicesBase + "users" + "?application=" + applicationName + "&platform=Android").openConnection();
         setupSignInConnection(request, userAgent, applicationKey, applicationSecret);
         // The x-referrer header is sent only when a referrer is supplied.
         if (referredBy != null)
            request.addRequestProperty("x-referrer", referredBy);
         // getOutputStream connects, so every header has to be set before this call.
         OutputStream output = request.getOutputStream();
         writeRegisterRequest(output, userName, emailAddress, password, isSolicitable);
         // The email address, not the user name, becomes the account name.
         return readSignInResult(request, emailAddress);
      }
      catch (IOException ioe)
      {
         // I/O errors are logged and mapped to null; a non-200 reply also ends in null, so callers
         // can't tell the two apart.
         Log.e(TAG, ioe.getMessage(), ioe);
         return null;
      }
      finally
      {
         // The connection is released whether reading succeeded, failed or threw.
         if (request != null)
            request.disconnect();
      }
   }

   public static SignInResult signIn(
      String emailAddress,
      String password,
      String userAgent,
      String applicationKey,
      String applicationSecret)
   {
      HttpsURLConnection request = null;
      try
      {
         // Posts the email and password; the headers and the result handling are the same as for
         // register.
         request = (HttpsURLConnection)new URL(s_authServicesBase + "users/signin").openConnection();
         setupSignInConnection(request, userAgent, applicationKey, applicationSecret);
         OutputStream output = request.getOutputStream();
         writeLoginRequest(output, emailAddress, password);
         return readSignInResult(request, emailAddress);
      }
      catch (IOException ioe)
      {
         Log.e(TAG, ioe.getMessage(), ioe);
         return null;
      }
      finally
      {
         if (request != null)
            request.disconnect();
      }
   }

   private static void setupSignInConnection(
      HttpsURLConnection request,
      String userAgent,
      String applicationKey,
      String applicationSecret) throws ProtocolException
   {
      if (s_useTest)
         TrustManagerUtil.trustAllCertificates(request);
      request.setRequestMethod("POST");
      request.setDoOutput(true);
      // A chunk length of 0 selects the default chunk size, so the JSON body streams without its
      // length being known in advance.
      request.setChunkedStreamingMode(0);
      request.setRequestProperty("Content-Type", "application/json; charset=utf8");
      request.setRequestProperty("Accept", "application/json; charset=utf8");
      request.setRequestProperty("User-Agent", userAgent);
      // Sign-in requests derive the header from the key and secret alone, whereas getCredentials
      // signs the URI and method.
      final String authHeader = OAuthUtility.getAuthorizationHeader(applicationKey, applicationSecret);
      request.setRequestProperty("Authorization", authHeader);
   }

   private static SignInResult readSignInResult(
      HttpURLConnection request,
      String emailAddress) throws IOException
   {
      return readSignInResult(request, emailAddress, null);
   }

   private static SignInResult readSignInResult(
      HttpURLConnection request,
      String emailAddress,
      String accessCredentialsJson) throws IOException
   {
      // getResponseCode completes the request and waits for the reply; any code other than 200
      // yields null.
      int responseCode = request.getResponseCode();
      Log.i(TAG, "Reading SignInResult with responseCode:" + responseCode);
      if (responseCode == HttpURLConnection.HTTP_OK)
      {
         final UserAccessCredentialsDto credentials = readUserAccessCredentials(request.getInputStream());
         String ssoCookieRaw = null;
         Map<String, List<String>> responseHeaders = request.getHeaderFields();
         List<String> cookieHeaders = responseHeaders.get("Set-Cookie");
         if (cookieHeaders != null)
         {
            for (String cookieHeader : cookieHeaders)
            {
               // If several cookies start with the prefix, the last one wins, and the whole header
               // value, attributes included, is kept as the cookie.
               if (cookieHeader.startsWith(s_cookiePrefix))
                  ssoCookieRaw = cookieHeader;
            }
         }

         // A cookie means a normal sign-in. Without one, an impersonator id still yields a result
         // with a marked name and a null cookie. Anything else falls through to null.
         if (ssoCookieRaw != null)
         {
            Log.i(TAG, "Returning valid SignInResult");
            return new SignInResult(createAccountName(emailAddress, false), ssoCookieRaw, credentials);
         }
         else if (credentials.impersonatorId != null)
         {
            Log.i(TAG, "Returning impersonator SignInResult");
            return new SignInResult(createAccountName(emailAddress, true), null, credentials);
         }

         Log.i(TAG, "Could not read SignInResult. ssoCookie:" + ssoCookieRaw);
      }

      return null;
   }

   public static UserAccessCredentialsDto getCredentials(
      String ssoCookie,
      String applicationKey,
      String applicationSecret)
   {
      Log.i(TAG, "trying to getCredentials");
      HttpsURLConnection request = null;
      try
      {
         // Exchanges a stored session cookie for fresh credentials with a GET request.
         request = (HttpsURLConnection)new URL(s_authServicesBase + "users/accesscredentials").openConnection();
         if (s_useTest)
            TrustManagerUtil.trustAllCertificates(request);
         request.setRequestMethod("GET");
         request.setRequestProperty("Content-Type", "application/json; charset=utf8");
         request.setRequestProperty("Accept", "application/json; charset=utf8");
         request.setRequestProperty("Cookie", ssoCookie);
         // This header is an HMAC-SHA1 signature over the full URI and method, so it has to be
         // built after setRequestMethod.
         request.setRequestProperty("Authorization", OAuthUtility.createHmacSha1AuthorizationHeader(request.getURL().toURI(), request.getRequestMethod(), applicationKey, applicationSecret));
         int responseCode = request.getResponseCode();
         Log.i(TAG, "getCredentials() got status code:" + responseCode);
         if (responseCode == HttpURLConnection.HTTP_OK)
            return readUserAccessCredentials(request.getInputStream());

         return null;
      }
      catch (IOException | GeneralSecurityException | URISyntaxException e)
      {
         Log.e(TAG, e.getMessage(), e);
         return null;
      }
      finally
      {
         if (request != null)
            request.disconnect();
      }
   }

   public static String createAccountName(String emailAddress, boolean isImpersonator)
   {
      String accountName = emailAddress + s_accountNameSuffix;
      if (isImpersonator)
         accountName += " (IMP)";
      return accountName;
   }

   private static void writeLoginRequest(
      OutputStream output,
      String email,
      String password)
      throws IOException
   {
      // Closing the writer also closes the request stream, which ends the body before
      // readSignInResult reads the reply.
      JsonWriter writer = new JsonWriter(new OutputStreamWriter(output));
      try {
         writer.beginObject();
         writer.name("email").value(email);
         writer.name("password").value(password);
         writer.endObject();
      } finally {
         writer.close();
      }
   }

   private static void writeRegisterRequest(OutputStream output, String name, String email, String password, boolean isSolicitable) throws IOException
   {
      JsonWriter writer = new JsonWriter(new OutputStreamWriter(output));
      try {
         writer.beginObject();
         writer.name("name").value(name);
         writer.name("email").value(email);
         writer.name("password").value(password);
         // Written as a JSON boolean, not as a string.
         writer.name("isSolicitable").value(isSolicitable);
         writer.endObject();
      } finally {
         writer.close();
      }
   }

   private static UserAccessCredentialsDto readUserAccessCredentials(InputStream input) throws IOException {
      // Closing the reader releases the response stream after UserAccessCredentialsDto.build has
      // consumed it, even if parsing throws.
      JsonReader reader = new JsonReader(new InputStreamReader(input));
      try {
         return UserAccessCredentialsDto.build(reader);
      } finally {
         reader.close();
      }
   }

}
