package com.lansavio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A singleton providing access to the Lansavio Account Manager.
 */
public final class OurAccountManager {

    /**
     * Get the single instance of OurAccountManager.
     *
     * @return Gets the sole instance of OurAccountManager.
     */
    public static OurAccountManager getInstance() {
        return s_instance;
    }

    /**
     * Initializes the OurAccountManager by supplying it settings.
     *
     * @param context  The context used to configure the OurAccountManager.
     * @param settings A long lived configuration object.
     */
    public synchronized void init(Context context, AccountManagerSettings settings) {
        // Only the first call has effect; later calls with other settings are ignored.
        if (m_context != null) return;

        // The application context is kept because the singleton outlives any activity.
        m_context = context.getApplicationContext();
        m_settings = settings;

        m_accountManager = AccountManager.get(context);
        m_preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        LansavioAccountServerUtilities.setUseTest(m_settings.useTest());
    }

    /**
     * Indicates if the user has been authenticated or not.
     *
     * @return {@code true} if the user is authenticated; {@code false}
     * otherwise.
     */
    public boolean isAuthenticated() {
        verifyInit();
        return getUserId() != -1;
    }

    /**
     * Indicates if the user has <b>not</b> been authenticated.
     *
     * @return {@code true} if the user is not authenticated; {@code false}
     * otherwise.
     */
    public boolean isNotAuthenticated() {
        return !isAuthenticated();
    }

    /**
     * Get the current user's id, or -1 if not authenticated.
     *
     * @return The user id, or -1 if not authenticated.
     */
    public int getUserId() {
        return m_preferences.getInt(PREF_USER_ID, -1);
    }

    /**
     * Is this user really an admin logged in as this user.
     *
     * @return True if currently impersonating a user, false otherwise.
     */
    public boolean isImpersonator() {
        verifyInit();
        verifyAuthenticated();
        return m_preferences.contains(PREF_IMPERSONATOR_ID);
    }

    /**
     * Gets a list of all user accounts known to OurAccountManager.
     *
     * @return A list of all user accounts known to OurAccountManager.
     * Some of them might already be signed out, so use care in
     * presenting those to users.
     */
    public List<Account> getAccounts() {
        final ArrayList<Account> result = new ArrayList<>();
        // Both existing and unreadable accounts are returned, so callers may see accounts they
        // cannot use.
        AccountAccessibility accountAccessibility = canAccessExistingAccounts();
        if (accountAccessibility != AccountAccessibility.NOT_ACCESSIBLE)
            Collections.addAll(result, getExistingAccounts());
        return result;
    }

    /**
     * A listener used to transmit sign in results.
     */
    public interface SignInListener {
        /**
         * Send sign in results to the user of the AccountManager.
         *
         * @param success True if login succeeded; false otherwise.
         */
        void onSignIn(boolean success);
    }

    /**
     * Attempts to sign in with an email address and a password.
     * Sign in status is updated prior to calling the listener,
     * and a sso cookie is preserved locally.
     *
     * @param activity The activity on which the sign in result listener
     *                 should be called, and which shall be used to show any
     *                 intermediate UI.
     * @param email    The email address for this user.
     * @param password The password for this user.
     * @param listener The listener for sign in results.
     */
    public void signIn(final Activity activity, String email, String password, final SignInListener listener) {

        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(email, "email");
        Objects.requireNonNull(password, "password");

        verifyInit();
        verifyNotAuthenticated();

        SignInTask.OnSignInCompletedListener sicListener = new SignInTask.OnSignInCompletedListener() {
            @Override
            public void onSignInCompleted(LansavioAccountServerUtilities.SignInResult result) {
                // A null result means the sign-in failed; local state is written before the
                // listener is called so it sees the new state.
                final boolean success = result != null;

                if (success) {
                    setLocalAccount(result, false);
                }

                Log.d(TAG, String.format(Locale.US, "Sign in result: %s", (success ? TAG_SUCCESS : TAG_FAIL)));

                if (listener != null)
                    listener.onSignIn(success);
            }
        };

        SignInTask signInTask = new SignInTask(sicListener);

        signInTask.attachActivity(activity);
        signInTask.execute(
                email,
                password,
                m_settings.getUserAgent(),
                m_settings.getConsumerToken(),
                m_settings.getConsumerSecret());
    }

    /**
     * Register with the Lansavio account service.
     *
     * @param activity The activity in which the login occurs.
     * @param name     The full name of the user.
     * @param email    The email address of the user, which shall be
     *                 used as their username.
     * @param password The password selected by the user.
     * @param listener An optional listener informed of success or failure.
     */
    public void register(final Activity activity, String name, String email, String password, final SignInListener listener) {

        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(email, "username");
        Objects.requireNonNull(password, "password");

        verifyInit();
        verifyNotAuthenticated();

        boolean receiveEmails = true;

        String userAgent = m_settings.getUserAgent();
        String consumerToken = m_settings.getConsumerToken();
        String consumerSecret = m_settings.getConsumerSecret();
        String registrationApplicationName = m_settings.getRegistrationApplicationName();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The referrer may be null; it is passed to RegisterTask as is.
        String appReferrer = preferences.getString("InstallReferrer", null);

        SignInTask.OnSignInCompletedListener sicListener = new SignInTask.OnSignInCompletedListener() {
            @Override
            public void onSignInCompleted(LansavioAccountServerUtilities.SignInResult result) {
                final boolean success = result != null;

                // On success a system account is created and the result is also stored locally.
                if (success) {
                    AccountUtility.createAccount(
                            m_accountManager, result, m_settings.getPackageName());
                    setLocalAccount(result, true);
                }

                if (listener != null)
                    listener.onSignIn(success);
            }
        };

        RegisterTask registerTask = new RegisterTask(
                name, email, password, receiveEmails,
                userAgent, consumerToken, consumerSecret, registrationApplicationName, appReferrer,
                sicListener);

        registerTask.attachActivity(activity);
        registerTask.execute();
    }

    /**
     * Allows the user to register for an account by invoking the AccountManager.  Result should be returned via the
     * main Activity, so handle this result from the Activity's onActivityResult().
     * A call to this method may result in the use of the AccountManager, which potentially could result in sending emails.
     *
     * @param activity The current Activity
     */
    public void register(Activity activity) {
        verifyInit();
        verifyNotAuthenticated();

        signIn(activity, null, true);
    }

    /**
     * Allows the user to sign in or create an account by invoking the AccountManager.  Result should be returned via the
     * main Activity, so handle this result from the Activity's onActivityResult().
     * A call to this method may result in the use of the AccountManager, which potentially could result in sending emails.
     *
     * @param activity The current Activity
     */
    public void signIn(Activity activity) {
        signIn(activity, null);
    }

    /**
     * Allows the user to sign in or create an account by invoking the AccountManager.  Result should be returned via the
     * main Activity, so handle this result from the Activity's onActivityResult().
     * A call to this method may result in the use of the AccountManager, which potentially could result in sending emails.
     *
     * @param activity     The current Activity
     * @param defaultEmail the email to use as an initial entry in the dialog, if present
     */
    public void signIn(Activity activity, String defaultEmail) {
        verifyInit();
        verifyNotAuthenticated();

        signIn(activity, defaultEmail, false);
    }

    /**
     * Allows the user to sign in or create an account by invoking the AccountManager.  Result should be returned via the
     * main Activity, so handle this result from the Activity's onActivityResult().
     * A call to this method may result in the use of the AccountManager, which potentially could result in sending emails.
     *
     * @param activity     The current Activity
     * @param defaultEmail the email to use as an initial entry in the dialog, if present
     * @param isRegistration true to register, else sign in
     */
    private void signIn(Activity activity, String defaultEmail, boolean isRegistration) {
        Log.d(TAG, "signIn()");

        boolean promptForLocalAuth = isUsingLocalStorage();
        boolean haveDefaultEmail = defaultEmail != null;

        // A default email always goes to the local authenticator screen, because the system
        // add-account flow here takes no email.
        if (!promptForLocalAuth && !haveDefaultEmail) {
            // Can we access accounts?
            final AccountAccessibility accountAccessibility = canAccessExistingAccounts();
            // With no accounts, or when registering with readable accounts, a new account is
            // added. Readable accounts when signing in bring up a picker. Accounts that exist but
            // can't be read fall back to local sign-in.
            if (accountAccessibility == AccountAccessibility.NONE_EXIST ||
                   (accountAccessibility == AccountAccessibility.ACCESSIBLE && isRegistration)) {
                Log.i(TAG, "signIn: accountAccessibility=" + accountAccessibility + ", register=" + isRegistration + ", so calling addNewAccount");
                addNewAccount(activity, isRegistration);
            } else {
                if (accountAccessibility == AccountAccessibility.ACCESSIBLE) {
                    // Let them choose the account to authenticate
                    Log.i(TAG, "signIn: Can access accounts, so showing account picker");
                    AccountPickerFragment.newInstance(getExistingAccounts()).show(activity.getFragmentManager(), "AccountPicker");
                } else {
                    Log.i(TAG, "signIn: Can't access accounts, so calling promptForLocalAuthentication");
                    promptForLocalAuth = true;
                }
            }
        }

        // Also reached from the fallback above, when accounts exist but can't be read.
        if (promptForLocalAuth || haveDefaultEmail) {
            Log.i(TAG, "signIn: calling promptForLocalAuthentication");
            promptForLocalAuthentication(activity, isRegistration, -1, defaultEmail);
        }
    }

    /**
     * Forces re-authentication.
     *
     * @param activity       The activity in which the acquisition of credentials
     *                       occurs, if necessary.
     * @param fnCanPrompt    Optional pointer to function that says if we should proceed with prompting or not.
     */
    public void reauthenticate(Activity activity, java.util.concurrent.Callable<Boolean> fnCanPrompt) throws OperationCanceledException, AuthenticatorException, IOException {
        Log.i(TAG, "Starting reauthentication");

        boolean promptForLocalAuth = isUsingLocalStorage();

        if (!promptForLocalAuth) {
            // See if we can access user accounts.  We either need to be able to access accounts or we need to have switched to local user storage.
            Account account;
            boolean canAccessAccounts;

            try {
                account = getCurrentAccount();
                canAccessAccounts = true;
            } catch (SecurityException e) {
                account = null;
                canAccessAccounts = false;
            }

            final Account[] accounts = getExistingAccounts();

            // Goes to addNewAccount when no accounts exist or when they are readable but none
            // matches the stored user id. An account that exists but can't be read falls through
            // to local sign-in.
            if (accounts.length == 0 || (canAccessAccounts && account == null)) {
                // Let's call addNewAccount to do final authentication.
                Log.i(TAG, "reauthenticate: accounts=" + accounts.length +
                        ", canAccessExistingAccounts=" + canAccessAccounts +
                        ", account=" + account +
                        ", so calling addNewAccount");
                // The current user id is passed as the required user, so the authenticator is
                // asked to sign in that same user; -1 means any user.
                addNewAccount(activity, fnCanPrompt, false, getUserId());
            } else if (account != null) {
                Log.i(TAG, "reauthenticate: Account exists and is accessible, calling updateAuthTokenOrAuthenticate");
                updateAuthTokenOrAuthenticate(account, activity, fnCanPrompt);
            } else {
                Log.i(TAG, "reauthenticate: Accounts inaccessible, authenticating locally");
                promptForLocalAuth = true;
            }
        }

        if (promptForLocalAuth) {
            Log.i(TAG, "reauthenticate: Authenticating locally");
            promptForLocalAuthentication(activity, false, getUserId(), null);
        }
    }

    /**
     * Gets the cookie value that can be used to authenticate browser-driven http requests.
     *
     * @return The value of the cookie, or {@code null} if none is present.
     */
    public String getSsoCookie() {
        if (isUsingLocalStorage()) {
            return m_preferences.getString(PREF_SSO_COOKIE, null);
        }
        try {
            Account account = getCurrentAccount();

            if (account == null)
                return null;

            return m_accountManager.getUserData(account, PREF_SSO_COOKIE);
        } catch (SecurityException e) {
            // Unable to access the data.
            Log.w(TAG, "Unable to access user accounts for SsoCookie.");
        }
        return null;
    }

    /**
     * Gets the current auth token needed for authentication.
     *
     * @return The token, or {@code null} if no auth token is needed.
     * @throws {@code AccountMissingException} If no account for the current user
     *                 can be accessed.
     * @throws {@code OperationCanceledException} If an authentication attempt
     *                 encounters user interaction that is rejected.
     * @throws {@code AuthenticatorException} If the authenticator is forthright about
     *                 encountering an error.
     * @throws {@code IOException} If something unhelpful occurs.
     * @throws {@code NeedsAuthenticationException} If no auth token could be
     *                 obtained and the user must authenticate again.
     */
    public String getAuthToken() throws AccountMissingException, OperationCanceledException, AuthenticatorException, NeedsAuthenticationException, IOException {
        String authToken;
        if (isUsingLocalStorage()) {
            // An empty string is handled like a missing token, and new credentials are fetched.
            authToken = m_preferences.getString(PREF_AUTH_TOKEN, null);

            if (!TextUtils.isEmpty(authToken)) {
                Log.d(TAG, "getAuthToken has local authToken");
            } else {
                // Get the credentials from the server
                String ssoCookie = m_preferences.getString(PREF_SSO_COOKIE, null);

                // Needs the stored SSO cookie. A null response means the cookie no longer gives
                // access, so the caller must authenticate again.
                UserAccessCredentialsDto credentials = LansavioAccountServerUtilities.getCredentials(ssoCookie, m_settings.getConsumerToken(), m_settings.getConsumerSecret());
                if (credentials == null) {
                    Log.i(TAG, "getAuthToken Failed to get UserAccessCredentials");
                    throw new NeedsAuthenticationException();
                }
                // The credentials are cached as JSON, the same form that setWebViewHeaders and
                // getHttpAuthorizeHeaderValue parse.
                authToken = JsonUtility.toJson(credentials);
                Log.i(TAG, "getAuthToken Setting auth token locally");
                m_preferences.edit().putString(PREF_AUTH_TOKEN, authToken).apply();
            }
        } else {
            try {
                Account account = getCurrentAccount();

                if (account == null)
                    throw new AccountMissingException();

                authToken = getOrUpdateAuthTokenForAccount(account);
            } catch (SecurityException e) {
                // Unable to access the data.
                Log.w(TAG, "getAuthToken Unable to access AccountManager.");
                throw new AccountMissingException();
            }
        }

        // The update broadcast is sent only when the token or the SSO cookie differs from the last
        // recorded value, so repeated calls with unchanged data stay silent.
        boolean newData = false;

        if (authToken != null) {
            setWebViewHeaders(authToken);
            if (updateLastAuthToken(authToken))
                newData = true;
        }

        String ssoCookie = getSsoCookie();
        if (ssoCookie != null) {
            if (updateLastSsoCookie(ssoCookie))
                newData = true;
        }

        if (newData) {
            sendAccountUpdatedBroadcast();
        }
        return authToken;
    }

    /**
     * Invalidate an old token.
     *
     * @param oldToken The auth token to be invalidated.
     */
    public void invalidateAuthToken(String oldToken) {
        verifyInit();
        verifyAuthenticated();

        if (isUsingLocalStorage()) {
            // Simply remove the token.
            m_preferences.edit().remove(PREF_AUTH_TOKEN).apply();
        } else {
            // Ask the account manager to invalidate the token.
            m_accountManager.invalidateAuthToken("com.lansavio", oldToken);
        }
    }

    /**
     * Gets the map of HTTP headers necessary to make
     * the {@code WebView} license content securely.
     */
    public Map<String, String> getWebViewHeaders() {
        verifyInit();

        // Empty when signed out, so a token left from an earlier user is not sent.
        if (isAuthenticated() && m_webViewHeaders != null)
            return m_webViewHeaders;

        return Collections.emptyMap();
    }

    /**
     * Format an Auth token for use with an http request header.
     *
     * @param authToken The auth token to make into an http header auth value.
     * @return Returns a properly formatted value for an http header containing auth info.
     */
    public String getHttpAuthorizeHeaderValue(String authToken) throws IOException {
        verifyInit();
        verifyAuthenticated();

        // authToken must be the credentials JSON; a malformed value surfaces as IOException.
        UserAccessCredentialsDto credentials = UserAccessCredentialsDto.build(new JsonReader(new StringReader(authToken)));

        return OAuthUtility.getAuthorizationHeader(m_settings.getConsumerToken(), m_settings.getConsumerSecret(), credentials.accessCredentials.token, credentials.accessCredentials.secret);
    }

    /**
     * Check headers of an http response to identify if the token has been invalidated.
     *
     * @param oldToken            The token that was sent in the request.
     * @param urlHttpURLConnection The http response to search.
     */
    public void checkResponseHeaders(String oldToken, HttpURLConnection urlHttpURLConnection) throws NeedsAuthenticationException {
        verifyInit();
        verifyAuthenticated();

        final Map<String, List<String>> headers = urlHttpURLConnection.getHeaderFields();

        if (headers != null) {
            Set<String> headerKeys = headers.keySet();
            for (String key : headerKeys) {
                checkHeaderName(oldToken, key);
            }
        }
    }

    void addNewAccount(Activity activity, boolean isRegistration) {
        addNewAccount(activity, null, isRegistration, -1);
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onSignInResultReceived(Activity activity, int resultCode, Bundle data) {
        removePromptingActivity(activity);

        if (resultCode == Activity.RESULT_OK) {
            setLocalAccount(data);
        }
    }

    /**
     * Directly identifies the account to be used by the LansaVio account manager.
     *
     * @param account An Account that has already been identified as needed by LansaVio.
     */
    public void setCurrentAccount(Account account) {
        // Throws NumberFormatException if the account has no UserId user data. Because of the
        // guard in setUserId, this has no effect once a user id is already stored.
        int userId = Integer.parseInt(m_accountManager.getUserData(account, PREF_USER_ID));
        setUserId(userId, false);
        sendAccountUpdatedBroadcast();
    }

    // ----------------------- package-level
    // Provides package-level, and fall back for public methods, access to the (possibly) supplied settings.
    /*package*/
    AccountManagerSettings getSettings() {
        // When init was never called, defaults are built on first use; other members still require
        // init.
        if (m_settings == null) {
            // No settings supplied, so use suitable defaults.
            m_settings = new DefaultAccountManagerSettings();
        }
        return m_settings;
    }

    // ----------------------- private
    // Checks the name of the header for details.  If it indicates an invalid token, invalidates the token
    // and throws a NeedsAuthenticationException.
    private void checkHeaderName(String oldToken, String key) throws NeedsAuthenticationException {
        // Any response carrying WWW-Authenticate is taken as a rejected token, whatever the
        // header's value. The token is invalidated before throwing.
        if ("WWW-Authenticate".equals(key)) {
            // The header says this token is invalid.  Invalidate if not already done, and inform about need to revalidate.
            invalidateAuthToken(oldToken);
            throw new NeedsAuthenticationException();
        }
    }

    // Sets the default parameters and values for an Intent Bundle user to initiate the login activity.
    public void configureRequestBundle(Bundle options) {

        options.putString("LansavioAuthenticator.ConsumerToken", m_settings.getConsumerToken());
        options.putString("LansavioAuthenticator.ConsumerSecret", m_settings.getConsumerSecret());

        options.putString("LansavioAuthenticatorActivity.LocaleLanguage", Locale.getDefault().getLanguage());
        options.putString("LansavioAuthenticatorActivity.LocaleCountry", Locale.getDefault().getCountry());
        options.putString("LansavioAuthenticatorActivity.LocaleVariant", Locale.getDefault().getVariant());
        options.putBoolean("LansavioAuthenticatorActivity.ShowAppFamilyImages", m_settings.showAppFamilyImages());
        options.putString("LansavioAuthenticatorActivity.SiteName", m_settings.getSiteName());
        options.putString("LansavioAuthenticatorActivity.TermsUrl", m_settings.getTermsAndConditionsUrl());
        options.putString("LansavioAuthenticatorActivity.PrivacyUrl", m_settings.getPrivacyPolicyUrl());
        options.putString("LansavioAuthenticatorActivity.ForgotPasswordUrl", m_settings.getLostPasswordUrl());
        options.putString("LansavioAuthenticatorActivity.UserAgent", m_settings.getUserAgent());
        options.putString("LansavioAuthenticatorActivity.RegistrationAppName", m_settings.getRegistrationApplicationName());
    }

    private void promptForLocalAuthentication(Activity activity, boolean isRegistration, int requiredUserId, String defaultEmail) {
        // One pending prompt per activity: a second request while a result is awaited is dropped
        // instead of stacking another authenticator screen.
        if (isPromptingActivity(activity)) {
            Log.i(TAG, "promptForLocalAuthentication ignoring new request because waiting for previous call for activity " + activity);
            return;
        }

        addPromptingActivity(activity);

        Intent intent = new Intent(activity, LansavioAuthenticatorActivity.class);
        Bundle options = new Bundle();
        options.putBoolean("LansavioAuthenticatorActivity.IsRegistration", isRegistration);
        options.putInt("LansavioAuthenticatorActivity.RequiredUserId", requiredUserId);
        options.putString("LansavioAuthenticatorActivity.DefaultEmail", defaultEmail);

        // Add our defaults, such as ConsumerToken, UserAgent, etc.
        configureRequestBundle(options);
        intent.putExtras(options);
        // The request code is shown here only; onSignInResultReceived is expected to be called
        // from the activity's onActivityResult with the matching result.
        activity.startActivityForResult(intent, 15209);
    }

    private void addNewAccount(final Activity activity, java.util.concurrent.Callable<Boolean> fnCanPrompt, final boolean isRegistration, final int requiredUserId) {
        if (isPromptingActivity(activity)) {
            Log.i(TAG, "addNewAccount ignoring new request because waiting for previous call for activity " + activity);
            return;
        }

        // OK, proceed with the auth prompt!
        Boolean canPrompt = null;
        if (fnCanPrompt != null) {
            try {
                canPrompt = fnCanPrompt.call();
            } catch (Exception e) {
                Log.e(TAG, "addNewAccount: canPrompt threw exception - should never happen: " + e);
            }
        }
        // A null answer, either from no callback or from one that threw, allows prompting; only an
        // explicit false stops it.
        if (canPrompt != null && !canPrompt) {
            Log.i(TAG, "addNewAccount: not allowed to prompt for sign in");
            return;
        }

        addPromptingActivity(activity);

        Log.i(TAG, "addNewAccount called");

        AccountManagerCallback<Bundle> onAuthedCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // Cleared before reading the result, so a cancel or error still lets the same
                // activity prompt again.
                removePromptingActivity(activity);

                try {
                    Bundle result = future.getResult();
                    // Only the keys are logged, since the values hold credentials.
                    Log.d(TAG, "addNewAccount: result Bundle keys are " + (result == null ? null : result.keySet()));

                    // When existing accounts can't be read, the UserId in the result can't be tied
                    // to an account here, so the result is either stored locally or the user is
                    // prompted for local sign-in.
                    if (canAccessExistingAccounts() != AccountAccessibility.ACCESSIBLE) {
                        int authVersion = result.getInt("LansavioAuthenticator.AuthenticatorVersion", -1);
                        // Authenticators reporting a version below 2, or none (read as -1), are
                        // treated as not returning complete data, so the user is prompted again
                        // locally rather than storing a partial result.
                        if (authVersion < 2) {
                            // Authenticator is old and is re-calling even when success
                            Log.d(TAG, "addNewAccount: can't access existing accounts (count now=" + getExistingAccounts().length + ") and the authenticator used was too old to return all data, so re-prompting for local auth");
                            promptForLocalAuthentication(activity, false, requiredUserId, null);
                        } else {
                            // Authenticator is fine, and has returned all data
                            Log.d(TAG, "addNewAccount: can't access existing accounts (count now=" + getExistingAccounts().length + ") but the authenticator used was new enough to return all data, so adding locally");
                            setLocalAccount(result);
                        }
                        return;
                    }

                    // Only reached when accounts are accessible; the credentials stay in the
                    // system account, so only the user id is kept in preferences.
                    int userId = result.getInt("UserId");
                    setUserId(userId, isRegistration);
                    sendAccountUpdatedBroadcast();
                    Log.d(TAG, "addNewAccount successfully completed");
                } catch (OperationCanceledException e) {
                    Log.e(TAG, "addNewAccount: " + e.getMessage(), e);
                    sendCanceledBroadcast();
                } catch (AuthenticatorException | IOException e) {
                    Log.e(TAG, "addNewAccount: " + e.getMessage(), e);
                    sendErrorBroadcast();
                }
            }
        };

        Bundle options = new Bundle();
        options.putBoolean("LansavioAuthenticatorActivity.IsRegistration", isRegistration);
        options.putInt("LansavioAuthenticatorActivity.RequiredUserId", requiredUserId);

        // Add our defaults, such as ConsumerToken, UserAgent, etc.
        configureRequestBundle(options);
        m_accountManager.addAccount(
                "com.lansavio",
                m_settings.getPackageName(),
                null,
                options,
                activity,
                onAuthedCallback,
                null);
    }

    private void setLocalAccount(LansavioAccountServerUtilities.SignInResult result, boolean isRegistration) {
        String authTokenJson = JsonUtility.toJson(result.accessCredentials);
        Integer impersonatorId = result.accessCredentials.impersonatorId;
        String impersonatorIdString = impersonatorId == null ?
                null :
                String.valueOf(impersonatorId);
        setLocalAccount(result.ssoCookie, authTokenJson, result.accessCredentials.userId, isRegistration, impersonatorIdString);
    }

    private void setLocalAccount(Bundle data) {
        String ssoCookie = data.getString("SsoCookie");
        String impersonatorId = data.getString("ImpersonatorId");

        setLocalAccount(
                ssoCookie,
                data.getString("authtoken"),
                data.getInt("UserId"),
                data.getBoolean("LansavioAuthenticatorActivity.IsRegistration"),
                impersonatorId);
    }

    private void setLocalAccount(String ssoCookie, String authToken, int userId, boolean isRegistration, String impersonatorId) {
        SharedPreferences.Editor preferences = m_preferences.edit();
        preferences.putBoolean(PREF_USE_LOCAL_STORAGE, true);
        preferences.putString(PREF_SSO_COOKIE, ssoCookie);

        // The auth token and impersonator id are stored only when an impersonator is present.
        // Without one, no PREF_AUTH_TOKEN is written here, and getAuthToken later fetches
        // credentials from the server using the stored SSO cookie.
        if (impersonatorId != null) {
            preferences.putString(PREF_AUTH_TOKEN, authToken);
            preferences.putString(PREF_IMPERSONATOR_ID, impersonatorId);
        }
        preferences.apply();

        int oldUserId = getUserId();
        if (oldUserId != userId) {
            setUserId(userId, isRegistration);
        }

        // With an impersonator the web view headers and last auth token are refreshed from the
        // given token; without one only the last SSO cookie is tracked. updateLastSsoCookie needs
        // a non-null cookie.
        if (impersonatorId != null) {
            setWebViewHeaders(authToken);
            updateLastAuthToken(authToken);
        }

        if (impersonatorId == null)
            updateLastSsoCookie(ssoCookie);

        sendAccountUpdatedBroadcast();
    }

    private void updateAuthTokenOrAuthenticate(Account account, final Activity activity, java.util.concurrent.Callable<Boolean> fnCanPrompt) throws OperationCanceledException, AuthenticatorException, IOException {
        Bundle options = new Bundle();
        configureRequestBundle(options);
        // notifyAuthFailure is false, so when no token is available the result just lacks
        // KEY_AUTHTOKEN and addNewAccount is used instead. getResult blocks, so this must not run
        // on the main thread.
        AccountManagerFuture future = m_accountManager.getAuthToken(account, m_settings.getPackageName(), options, false, null, null);
        Bundle result = (Bundle) future.getResult();
        String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);

        if (authToken == null) {
            Log.i(TAG, "updateAuthTokenOrAuthenticate: calling addNewAccount");
            addNewAccount(activity, fnCanPrompt, false, getUserId());
        }
    }

    /*
     * Gets or updates the authToken for the account specified.
     */
    private String getOrUpdateAuthTokenForAccount(Account account) throws OperationCanceledException, AuthenticatorException, IOException, NeedsAuthenticationException {
        Bundle options = new Bundle();
        configureRequestBundle(options);
        // getResult blocks until the authenticator answers, so this must not be called on the main
        // thread. A result without a token becomes NeedsAuthenticationException.
        AccountManagerFuture future = m_accountManager.getAuthToken(account, m_settings.getPackageName(), options, false, null, null);
        Bundle result = (Bundle) future.getResult();

        if (result == null || !result.containsKey(AccountManager.KEY_AUTHTOKEN))
            throw new NeedsAuthenticationException();

        return result.getString(AccountManager.KEY_AUTHTOKEN);
    }

    /**
     * Should we use local storage.
     *
     * @return True if we should use local storage.
     */
    private boolean isUsingLocalStorage() {
        // Local storage counts as in use when any of the flag, the SSO cookie or the auth token is
        // stored, so a token left behind keeps all later calls on the preferences path.
        return m_preferences.getBoolean(PREF_USE_LOCAL_STORAGE, false) ||
                m_preferences.contains(PREF_SSO_COOKIE) ||
                m_preferences.contains(PREF_AUTH_TOKEN);
    }

    /**
     * Get the current account.
     *
     * @return Returns the current account if it exists on the device.
     */
    private Account getCurrentAccount() {
        return getAccount(getUserId());
    }

    /**
     * Get the specified account.
     *
     * @param userId The userId of the account to get.
     * @return Returns the specified account if it exists on the device.
     */
    private Account getAccount(int userId) {
        String userIdString = String.valueOf(userId);

        for (Account account : getExistingAccounts()) {
            String accountLansavioUserId = m_accountManager.getUserData(account, PREF_USER_ID);
            if (userIdString.equals(accountLansavioUserId))
                return account;
        }
        return null;
    }

    /**
     * Sets the user id.
     *
     * @param userId The Lansavio user account identifier for this app user.
     */
    private void setUserId(int userId, boolean isNewlyRegistered) {
        // Only the first user id ever stored takes effect; later calls return before writing,
        // sending no ACCOUNT_SET broadcast. setLocalAccount calls this only when the id differs,
        // so a different user does not replace a stored one.
        if (m_preferences.contains(PREF_USER_ID)) return;

        m_preferences.edit().putInt(PREF_USER_ID, userId).apply();

        // Remember who the impersonator is.
        Account account = null;
        try {
            account = getCurrentAccount();
        } catch (SecurityException e) {
            // Unable to access the data.
            Log.w(TAG, "setUserId Unable to access AccountManager to getCurrentAccount() " + e);
        }

        if (account != null) {
            String impersonatorId = m_accountManager.getUserData(account, PREF_IMPERSONATOR_ID);
            if (!TextUtils.isEmpty(impersonatorId)) {
                m_preferences.edit().putInt(PREF_IMPERSONATOR_ID, Integer.parseInt(impersonatorId)).apply();
            }
        }

        sendAccountSetBroadcast(isNewlyRegistered);
    }

    /**
     * Sets appropriate headers (needed for authentication) for
     * network operations conducted by a {@code WebView}.
     */
    private void setWebViewHeaders(String authToken) {
        // The map is replaced before parsing, so a parse failure leaves an empty map instead of
        // the headers for an older token.
        m_webViewHeaders = new HashMap<>();

        try {
            UserAccessCredentialsDto credentials = UserAccessCredentialsDto.build(new JsonReader(new StringReader(authToken)));
            m_webViewHeaders.put("Authorization",
                    OAuthUtility.getAuthorizationHeader(
                            m_settings.getConsumerToken(),
                            m_settings.getConsumerSecret(),
                            credentials.accessCredentials.token,
                            credentials.accessCredentials.secret));
        } catch (IOException e) {
            Log.e(TAG, "Couldn't setWebViewHeaders: " + e);
        }
    }

    /**
     * Determines if the supplied token is new or old (by comparison to the last
     * known token).
     *
     * @param authToken An auth token to test for uniqueness.
     * @return True if this auth token is new and not the last known token; false otherwise.
     */
    private boolean isNewAuthToken(String authToken) {
        String lastAuthToken = m_preferences.getString(LAST_AUTH_TOKEN_KEY, null);

        // A null last token counts as new. authToken must not be null.
        return lastAuthToken == null || !authToken.equals(lastAuthToken);
    }

    /**
     * Saves the supplied value as the last auth token value.
     *
     * @param token An auth token to be stored as the most recently known.  Must not be {@code null}.
     * @return False if the supplied token already matched the prior known value; true otherwise.
     */
    private boolean updateLastAuthToken(String token) {
        if (isNewAuthToken(token)) {
            m_preferences.edit().putString(LAST_AUTH_TOKEN_KEY, token).apply();
            return true;
        }
        return false;
    }

    /**
     * Saves the supplied value as the last SSO cookie value.
     *
     * @param ssoCookie An cookie token to be stored as the most recently known.  Must not be {@code null}.
     * @return True if the store value was updated; false otherwise.
     */
    private boolean updateLastSsoCookie(String ssoCookie) {
        // The comparison is called on the argument, so a null ssoCookie throws here.
        if (!ssoCookie.equals(m_preferences.getString(LAST_SSO_COOKIE_KEY, null))) {
            m_preferences.edit().putString(LAST_SSO_COOKIE_KEY, ssoCookie).apply();
            return true;
        }
        return false;
    }

    /**
     * Checks to see if the activity is currently awaiting a result from the AccountManager.
     *
     * @param activity The activity to check.
     * @return Returns true if the supplied activity is currently awaiting a result; false otherwise.
     */
    private boolean isPromptingActivity(Activity activity) {
        // Entries whose activity has been collected return null and never match a live activity,
        // but they stay in the list.
        for (WeakReference<Activity> activityReference : m_activitiesAddingAccounts) {
            if (activityReference.get() == activity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the activity to be waiting for a result.
     *
     * @param activity The activity that is now awaiting a result.
     */
    private void addPromptingActivity(Activity activity) {
        m_activitiesAddingAccounts.add(new WeakReference<>(activity));
    }

    /**
     * Removes all traces of this activity and indicates that is should no longer be marked as waiting for a result.
     *
     * @param activity The activity that was waiting, but we no longer care about.
     */
    private void removePromptingActivity(Activity activity) {
        // Only the first matching entry is removed, which is enough because addPromptingActivity
        // is reached only after isPromptingActivity returned false.
        for (int i = 0, size = m_activitiesAddingAccounts.size(); i < size; ++i) {
            if (m_activitiesAddingAccounts.get(i).get() == activity) {
                m_activitiesAddingAccounts.remove(i);
                break;
            }
        }
    }

    private void verifyInit() {
        if (m_context == null)
            throw new IllegalStateException("must call init()");
    }

    private void verifyAuthenticated() {
        if (!isAuthenticated())
            throw new IllegalStateException("must be authenticated");
    }

    private void verifyNotAuthenticated() {
        if (isAuthenticated())
            throw new IllegalStateException("must not be authenticated");
    }

    private void sendAccountSetBroadcast(boolean isNewlyRegistered) {
        Intent intent = new Intent(ACCOUNT_SET);
        intent.putExtra(EXTRA_IS_NEWLY_REGISTERED, isNewlyRegistered);

        intent.setPackage(m_settings.getPackageName());
        m_context.sendBroadcast(intent);
    }

    private void sendAccountUpdatedBroadcast() {
        Intent intent = new Intent(ACCOUNT_UPDATED);
        intent.setPackage(m_settings.getPackageName());
        m_context.sendBroadcast(intent);
    }

    private void sendErrorBroadcast() {
        Intent intent = new Intent(ERROR);
        intent.setPackage(m_settings.getPackageName());
        m_context.sendBroadcast(intent);
    }

    private void sendCanceledBroadcast() {
        Intent intent = new Intent(CANCELED);
        intent.setPackage(m_settings.getPackageName());
        m_context.sendBroadcast(intent);
    }

    private enum AccountAccessibility {
        NONE_EXIST,
        ACCESSIBLE,
        NOT_ACCESSIBLE
    }

    /**
     * Verify if we can access user account info; if not, we should switch to local storage.
     *
     * @return Returns whether accounts exist and whether their user data can be accessed.
     */
    private AccountAccessibility canAccessExistingAccounts() {
        // Only the first account is probed; one readable account is taken to mean that all are
        // readable.
        final Account[] accounts = getExistingAccounts();

        if (accounts.length == 0)
            return AccountAccessibility.NONE_EXIST;

        try {
            // The value is discarded; only whether the call throws SecurityException matters.
            m_accountManager.getUserData(accounts[0], PREF_USER_ID);
            return AccountAccessibility.ACCESSIBLE;
        } catch (SecurityException e) {
            // Unable to access the data.
            Log.w(TAG, "canAccessAccounts: Unable to access user data for account " + accounts[0]);
        }

        return AccountAccessibility.NOT_ACCESSIBLE;
    }

    private Account[] getExistingAccounts() {
        try {
            // A SecurityException is turned into an empty array, so callers cannot tell "no
            // accounts" from "no permission" by this result alone.
            return m_accountManager.getAccountsByType("com.lansavio");
        } catch (SecurityException e) {
            // Unable to access the data.
            Log.w(TAG, "getExistingAccounts: Unable to access accounts", e);
        }
        return new Account[0];
    }

    private OurAccountManager() {
    }

    private final List<WeakReference<Activity>> m_activitiesAddingAccounts = new ArrayList<>();

    private Map<String, String> m_webViewHeaders;

    private AccountManagerSettings m_settings;

    private AccountManager m_accountManager;

    private SharedPreferences m_preferences;

    private Context m_context;

    private static final OurAccountManager s_instance = new OurAccountManager();

    private static final String TAG = "OurAccountManager";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FAIL = "fail";

    private static final String PREFERENCES = "OurAccountManager";

    private static final String PREF_AUTH_TOKEN = "authtoken";
    private static final String PREF_USER_ID = "UserId";
    private static final String PREF_IMPERSONATOR_ID = "ImpersonatorId";
    private static final String PREF_SSO_COOKIE = "SsoCookie";
    private static final String PREF_USE_LOCAL_STORAGE = "UseLocalStorage";

    private static final String LAST_AUTH_TOKEN_KEY = "LastAuthToken";
    private static final String LAST_SSO_COOKIE_KEY = "LastSsoCookie";

    /**
     * Broadcast event sent when an account and user info is
     * known. Client code can update its UI based on this message.
     */
    public static final String ACCOUNT_SET = "OurAccountManager.AccountSet";
    public static final String EXTRA_IS_NEWLY_REGISTERED = "OurAccountManager.IsNewlyRegistered";

    /**
     * Broadcast event sent when an account and user info is
     * updated. Client code can update its UI based on this message.
     */
    public static final String ACCOUNT_UPDATED = "OurAccountManager.AccountUpdated";

    /**
     * Broadcast event sent when an account and user info have encountered an error.
     * Client code can update its UI based on this message.
     */
    public static final String ERROR = "OurAccountManager.Error";

    /**
     * Broadcast event sent when prompting for auth has been canceled.
     * Client code can update its UI based on this message.
     */
    public static final String CANCELED = "OurAccountManager.Canceled";

    private static final String[] COOKIE_DOMAINS = new String[]{
            "lansavio.com", "solvolio.com", "vyrso.com", "ebooks.lansavio.com"
    };
}
