/*
 * Static helpers that check sign-in form input and store a sign-in result as an Android account.
 * Each stored account carries user data for the user id, the session cookie and any impersonator
 * id.
 */
package com.lansavio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

public class AccountUtility
{
   public static boolean isNameValid(String name)
   {
      // Empty or whitespace-only names are rejected; a null name throws NullPointerException from
      // trim.
      return name.trim().length() > 0;
   }

   public static boolean isEmailValid(String email)
   {
      // TODO: Improve on this fairly-quick-to-write validation logic.
      return Pattern.matches(".+\\@.+\\..+", email);
   }

   public static boolean isPasswordValid(String password)
   {
      // No password strength test at this time
      return password.trim().length() > 0;
   }

   public static void createAccount(
      AccountManager accountManager,
      LansavioAccountServerUtilities.SignInResult signInResult,
      String accessCredentialsType)
   {
      Bundle userData = createUserBundle(signInResult);
      // The account name comes from the sign-in result, so the same email yields the same Account
      // and hits the already-exists branch below.
      final Account account = new Account(signInResult.accountName, "com.lansavio");
      try
      {
         // Returns false if the account already exists; update its cookie instead
         if (!accountManager.addAccountExplicitly(account, null, userData))
            accountManager.setUserData(account, "SsoCookie", signInResult.ssoCookie);

         // Store the access credentials for impersonated accounts
         if (signInResult.accessCredentials.impersonatorId != null)
         {
            // The impersonation credentials are serialized to JSON and kept as the auth token of
            // the given credential type.
            String accessCredentialsJson = JsonUtility.toJson(signInResult.accessCredentials);
            accountManager.setAuthToken(account, accessCredentialsType, accessCredentialsJson);
         }
      }
      catch (SecurityException e)
      {
         // AccountManager throws SecurityException when the caller can't manage this account type.
         // The failure is only logged, so the caller gets no signal.
         Log.w("AccountUtility", "Unable to store account in AccountManager", e);
      }
   }

   private static Bundle createUserBundle(LansavioAccountServerUtilities.SignInResult signInResult)
   {
      final Bundle userData = new Bundle();
      // Account user data is read back as strings, so the numeric ids are stored through
      // String.valueOf.
      userData.putString("UserId", String.valueOf(signInResult.accessCredentials.userId));
      userData.putString("SsoCookie", signInResult.ssoCookie);
      if (signInResult.accessCredentials.impersonatorId != null)
         userData.putString("ImpersonatorId", String.valueOf(signInResult.accessCredentials.impersonatorId));
      return userData;
   }
}
