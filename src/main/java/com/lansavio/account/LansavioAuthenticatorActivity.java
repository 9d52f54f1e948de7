/*
 * The activity that AccountManager launches when sign-in is needed. It reads the intent extras
 * that the authenticator prepared and shows SignInFragment once. When sign-in succeeds, it creates
 * the account and builds a result bundle with the account name, type, user id, SSO cookie,
 * registration flag and credentials JSON as the auth token. It then hands that bundle to both the
 * authenticator response and the calling activity, and finishes.
 */
package com.lansavio.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Activity that shows the sign-in dialog and stores the resulting account.
 */
public final class LansavioAuthenticatorActivity extends AccountAuthenticatorActivity implements
		SignInFragment.SignInListener {

	private AccountManager m_accountManager;
	private String m_authTokenType;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		m_accountManager = AccountManager.get(getBaseContext());

		int requiredUserId = getIntent().getIntExtra(INTENT_REQUIRED_USER_ID, -1);
		String defaultEmail = getIntent().getStringExtra(INTENT_DEFAULT_EMAIL);
		boolean isRegistration = getIntent().getBooleanExtra(INTENT_IS_REGISTRATION, false);
		m_authTokenType = getIntent().getStringExtra(INTENT_AUTHTYPE);
		logInfo("Activity created with auth token type: " + m_authTokenType);

		if (TextUtils.isEmpty(m_authTokenType)) {
			logWarn("Activity created with null or empty authTokenType (" + m_authTokenType + ").");
		}
		// The fragment is shown only on first creation. After re-creation, the fragment manager
		// restores the existing dialog, and showing it again would stack a second copy.
		if (icicle == null) {
			SignInFragment frag = SignInFragment.newInstance(isRegistration, requiredUserId, defaultEmail,
					getIntent().getExtras());
			frag.show(getFragmentManager(), "LansavioSignInFragment");
		}
	}

	@Override
	public void onSuccessfulSignIn(final LansavioAccountServerUtilities.SignInResult result) {
		
		final Bundle bundle = new Bundle();
		bundle.putString(AccountManager.KEY_ACCOUNT_NAME, result.accountName);
		bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.lansavio");
		bundle.putInt("UserId", result.accessCredentials.userId);
		bundle.putString("SsoCookie", result.ssoCookie);
		boolean isRegistration = getIntent().getBooleanExtra(LansavioAuthenticatorActivity.INTENT_IS_REGISTRATION, false);
		bundle.putBoolean(INTENT_IS_REGISTRATION, isRegistration);
		bundle.putInt("LansavioAuthenticator.AuthenticatorVersion", 2);
		// The token is the same JSON form that the authenticator caches, so both paths give
		// callers the same format.
		bundle.putString(AccountManager.KEY_AUTHTOKEN, JsonUtility.toJson(result.accessCredentials));

		Integer impersonatorId = result.accessCredentials.impersonatorId;
		if (impersonatorId != null) {
			bundle.putString("ImpersonatorId", String.valueOf(impersonatorId));
		}

		// The account is stored before the result is delivered and the activity finishes.
		AccountUtility.createAccount(m_accountManager, result, m_authTokenType);

		// AccountAuthenticatorActivity passes this bundle to the AccountAuthenticatorResponse when
		// the activity finishes.
		setAccountAuthenticatorResult(bundle);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

	private static void logInfo(String msg) { Log.i(TAG, "v2: " + msg); }
	private static void logWarn(String msg) { Log.w(TAG, "v2: " + msg); }
	
	
	private static final String INTENT_REQUIRED_USER_ID = "LansavioAuthenticatorActivity.RequiredUserId";
	private static final String INTENT_DEFAULT_EMAIL = "LansavioAuthenticatorActivity.DefaultEmail";
	private static final String INTENT_AUTHTYPE = "LansavioAuthenticatorActivity.AuthType";
	private static final String INTENT_IS_REGISTRATION = "LansavioAuthenticatorActivity.IsRegistration";

	// Logging info
	private static final String TAG = "LansavioAuthActivity";
}
