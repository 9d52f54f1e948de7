/*
 * Connects the app to Android's AccountManager. addAccount and getAuthToken answer either with a
 * token or with an intent that launches LansavioAuthenticatorActivity. getAuthToken returns a
 * cached token when one exists. Otherwise it fetches credentials using the account's stored
 * SsoCookie and the caller's consumer key and secret, then caches their JSON as the token. If both
 * fail, it falls back to the sign-in activity. loadIntent fills each intent with consumer and UI
 * settings, taking caller options before AccountManagerSettings defaults, and every bundle and
 * intent is tagged with authenticator version 2.
 */
package com.lansavio.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Defines how we interact with the account manager system.
 */
final class LansavioAuthenticator extends AbstractAccountAuthenticator {

	private final Context m_context; // Context of the hosting service.
	
	/**
	 * The context is kept for reading string resources and for AccountManager.get in getAuthToken.
	 */
	public LansavioAuthenticator(Context context) {
		super(context);
		m_context = context;
	}

	/**
	 * Invoked on demand to get the label.
	 */
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return m_context.getString(R.string.ca_auth_token_label);
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		logInfo("addAccount()");
		
		// A null options value is replaced here so that getBoolean, getInt and loadIntent never
		// receive null.
		if (options == null)
			options = new Bundle();

		boolean isRegistration = options.getBoolean("LansavioAuthenticatorActivity.IsRegistration", false);
		// -1 means no particular user is required; the activity uses the same default when this
		// extra is missing.
		int requiredUserId = options.getInt("LansavioAuthenticatorActivity.RequiredUserId", -1);

		final Intent intent = new Intent(m_context, LansavioAuthenticatorActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("LansavioAuthenticatorActivity.AuthType", authTokenType);
		intent.putExtra("LansavioAuthenticatorActivity.IsRegistration", isRegistration);
		intent.putExtra("LansavioAuthenticatorActivity.RequiredUserId", requiredUserId);
		intent.putExtra("LansavioAuthenticator.AuthenticatorVersion", 2);

		loadIntent(intent, options);

		final Bundle bundle = new Bundle();
		// Returning KEY_INTENT makes AccountManager launch the activity. The response stored in
		// the intent lets the activity report the new account back to the caller.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);

		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new java.lang.UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		// TODO Implement?
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		logInfo("getAuthToken(account=" + account.name + ", authTokenType=" + authTokenType + ", options=" + options);

		Bundle result = null;

		// Checking the inputs first means a missing piece produces an error bundle, not a sign-in
		// intent. For example, options holding only ConsumerToken give "Failed to provide
		// necessary options".
		if (TextUtils.isEmpty(authTokenType) || (options == null) || !options.containsKey("LansavioAuthenticator.ConsumerToken") || !options.containsKey("LansavioAuthenticator.ConsumerSecret")) {
			result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "Failed to provide necessary options");
			result.putInt("LansavioAuthenticator.AuthenticatorVersion", 2);
		} else {
			final AccountManager accountManager = AccountManager.get(m_context);

			String consumerToken = options.getString("LansavioAuthenticator.ConsumerToken");

			String consumerSecret = options.getString("LansavioAuthenticator.ConsumerSecret");
			String userId = accountManager.getUserData(account, "UserId");
			String ssoCookie = accountManager.getUserData(account, "SsoCookie");
			
			// peekAuthToken reads only the cached token for this type without any network call,
			// and yields null when none is stored.
			String json = accountManager.peekAuthToken(account, authTokenType);

			logDebug("peekAuthToken returned " + (TextUtils.isEmpty(json) ? "no token" : "a token"));
			
			// TODO: Check expiration on credentials.
			// If authToken not cached
			if (TextUtils.isEmpty(json)) {
				// The SSO cookie used here is the one saved as user data when the account was
				// created.
				UserAccessCredentialsDto credentials = LansavioAccountServerUtilities.getCredentials(ssoCookie, consumerToken, consumerSecret);

				if (credentials != null) {
					json = JsonUtility.toJson(credentials);
					logInfo("Setting auth token for auth token type: " + authTokenType);
					// Caching the JSON means later calls for this token type return straight from
					// peekAuthToken.
					accountManager.setAuthToken(account, authTokenType, json);
				} else {
					logInfo("Failed to get UserAccessCredentials");
				}
			}

			if (!TextUtils.isEmpty(json)) {
				result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
				result.putString(AccountManager.KEY_AUTHTOKEN, json);
				result.putInt("LansavioAuthenticator.AuthenticatorVersion", 2);
			} else {
				logInfo("Didn't get an authToken, starting LansavioAuthenticatorActivity if permitted.");

				final Intent intent = new Intent(m_context, LansavioAuthenticatorActivity.class);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				intent.putExtra("LansavioAuthenticatorActivity.AuthType", authTokenType);
				// This requires the account's UserId user data to hold a decimal integer string,
				// such as "42".
				intent.putExtra("LansavioAuthenticatorActivity.RequiredUserId", Integer.valueOf(userId));
				intent.putExtra("LansavioAuthenticator.AuthenticatorVersion", 2);
				
				loadIntent(intent, options);
				
				result = new Bundle();
				result.putParcelable(AccountManager.KEY_INTENT, intent);
			}
		}

		return result;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {

		// TODO Figure out what to do here?		
		final Bundle result = new Bundle();
		// Every feature query is answered with false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	/**
	 * Each value comes from options when the key is present, and otherwise from the shared
	 * settings or the default locale. For example, options holding only SiteName give that name,
	 * with every other value taken from settings. Both callers pass non-null options.
	 */
	private void loadIntent(final Intent intent, final Bundle options) {
		String localeLanguage = options.getString("LansavioAuthenticatorActivity.LocaleLanguage", Locale.getDefault().getLanguage());
		String localeCountry = options.getString("LansavioAuthenticatorActivity.LocaleCountry", Locale.getDefault().getCountry());
		String localeVariant = options.getString("LansavioAuthenticatorActivity.LocaleVariant", Locale.getDefault().getVariant());
		AccountManagerSettings settings = OurAccountManager.getInstance().getSettings();
		boolean showAppFamilyImages = options.getBoolean("LansavioAuthenticatorActivity.ShowAppFamilyImages", settings.showAppFamilyImages());
		String siteName = options.getString("LansavioAuthenticatorActivity.SiteName", settings.getSiteName());
		String termsUrl = options.getString("LansavioAuthenticatorActivity.TermsUrl", settings.getTermsAndConditionsUrl());
		String privacyUrl = options.getString("LansavioAuthenticatorActivity.PrivacyUrl", settings.getPrivacyPolicyUrl());
		String forgotPasswordUrl = options.getString("LansavioAuthenticatorActivity.ForgotPasswordUrl", settings.getLostPasswordUrl());
		String userAgent = options.getString("LansavioAuthenticatorActivity.UserAgent", settings.getUserAgent());
		String consumerToken = options.getString("LansavioAuthenticator.ConsumerToken", settings.getConsumerToken());
		String consumerSecret = options.getString("LansavioAuthenticator.ConsumerSecret", settings.getConsumerSecret());
		String registrationApplicationName = options.getString("LansavioAuthenticatorActivity.RegistrationAppName", settings.getRegistrationApplicationName());

		intent.putExtra("LansavioAuthenticator.ConsumerToken", consumerToken);
		intent.putExtra("LansavioAuthenticator.ConsumerSecret", consumerSecret);
		intent.putExtra("LansavioAuthenticatorActivity.LocaleLanguage", localeLanguage);
		intent.putExtra("LansavioAuthenticatorActivity.LocaleCountry", localeCountry);
		intent.putExtra("LansavioAuthenticatorActivity.LocaleVariant", localeVariant);
		intent.putExtra("LansavioAuthenticatorActivity.ShowAppFamilyImages", showAppFamilyImages);
		intent.putExtra("LansavioAuthenticatorActivity.SiteName", siteName);
		intent.putExtra("LansavioAuthenticatorActivity.TermsUrl", termsUrl);
		intent.putExtra("LansavioAuthenticatorActivity.PrivacyUrl", privacyUrl);
		intent.putExtra("LansavioAuthenticatorActivity.ForgotPasswordUrl", forgotPasswordUrl);
		intent.putExtra("LansavioAuthenticatorActivity.UserAgent", userAgent);
		intent.putExtra("LansavioAuthenticatorActivity.RegistrationAppName", registrationApplicationName);
	}
	
	private static void logDebug(String msg) { Log.d("LansavioAuthenticator", "v2: " + msg); }
	/**
	 * Both log helpers prefix the message with "v2: ", matching the authenticator version placed
	 * in the bundles.
	 */
	private static void logInfo(String msg) { Log.i("LansavioAuthenticator", "v2: " + msg); }
}
