/*
 * Both overrides hand back a Result, which is both the future the caller waits on and the response
 * binder the authenticator from authenticator() answers through. Every outcome goes through
 * Result.finish: a reply, an error, a thrown exception or a cached token. finish keeps the first
 * outcome only, releases getResult and posts the callback.
 */
package stubs.android;

// Stand-in for Android's account manager service in AccountManager.addAccount and getAuthToken
// (Robolectric's ShadowAccountManager never asks the app's authenticator): like the system, it binds the
// app's authenticator service (action android.accounts.AccountAuthenticator in the manifest) and calls it;
// for addAccount it starts the sign-in activity the authenticator answers with from the caller's activity
// and hands the result that activity returns to the caller's callback. Use with @Config(shadows = AccountManagerServiceShadow.class).

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@Implements(AccountManager.class)
public class AccountManagerServiceShadow extends ShadowAccountManager {
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Result result = new Result(activity, callback, handler, null);
        try {
            // Here and in getAuthToken the options reach the authenticator as given, or empty when
            // null; Android first adds the caller's package name, uid and pid to them.
            authenticator(accountType).addAccount(result.response, accountType, authTokenType, requiredFeatures,
                    options == null ? new Bundle() : options);
        } catch (Exception e) {
            result.finish(null, e instanceof AuthenticatorException ? e : new AuthenticatorException(e));
        }
        return result;
    }

    // As the system does: a token it holds for the account and type is answered at once; otherwise the
    // authenticator is asked, and a token it answers with is kept.
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // notifyAuthFailure is ignored. When the flag is set and the authenticator answers with an
        // intent, Android also posts a notification; here the bundle only goes back to the caller.
        Result result = new Result(null, callback, handler, token -> setAuthToken(account, authTokenType, token));
        String cached = peekAuthToken(account, authTokenType);
        if (cached != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, cached);
            result.finish(bundle, null);
            return result;
        }
        try {
            authenticator(account.type).getAuthToken(result.response, account, authTokenType, options == null ? new Bundle() : options);
        } catch (Exception e) {
            result.finish(null, e instanceof AuthenticatorException ? e : new AuthenticatorException(e));
        }
        return result;
    }

    private static volatile Service s_service;

    // The authenticator service is created once per app, on the main thread as Android does; its binder
    // is then called from the caller's thread, as binder calls arrive off the main thread.
    private static IAccountAuthenticator authenticator(String accountType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        if (info == null)
            throw new AuthenticatorException("no authenticator for " + accountType);
        bind.setClassName(app, info.serviceInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Service service = s_service;
        if (service == null || service.getApplication() != app) {
            @SuppressWarnings("unchecked")
            FutureTask<Service> create = new FutureTask<>(() -> Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(info.serviceInfo.name), bind).create().get());
            if (Looper.myLooper() == Looper.getMainLooper())
                create.run();
            else
                new Handler(Looper.getMainLooper()).post(create);
            s_service = service = create.get(20, TimeUnit.SECONDS);
        }
        return IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
    }

    private static final class Result implements AccountManagerFuture<Bundle> {
        private final Activity m_activity;
        private final AccountManagerCallback<Bundle> m_callback;
        private final Handler m_handler;
        private final Consumer<String> m_keepToken;
        private final CountDownLatch m_done = new CountDownLatch(1);
        private Bundle m_bundle;
        private Exception m_error;

        final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                Intent intent = value == null ? null : value.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null && m_activity != null)
                    m_activity.startActivity(intent);
                else if (value != null && value.containsKey(AccountManager.KEY_ERROR_CODE))
                    onError(value.getInt(AccountManager.KEY_ERROR_CODE), value.getString(AccountManager.KEY_ERROR_MESSAGE));
                else
                    finish(value, null);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                finish(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message)
                        : new AuthenticatorException(message));
            }
        };

        Result(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler, Consumer<String> keepToken) {
            m_activity = activity;
            m_callback = callback;
            m_handler = handler;
            m_keepToken = keepToken;
        }

        void finish(Bundle bundle, Exception error) {
            if (m_done.getCount() == 0)
                return;
            if (m_keepToken != null && bundle != null && bundle.getString(AccountManager.KEY_AUTHTOKEN) != null)
                m_keepToken.accept(bundle.getString(AccountManager.KEY_AUTHTOKEN));
            m_bundle = bundle;
            m_error = error;
            m_done.countDown();
            if (m_callback != null)
                new Handler(m_handler != null ? m_handler.getLooper() : Looper.getMainLooper()).post(() -> m_callback.run(this));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Unlike the FutureTask that Android's future is built on, this returns true even when
            // a result was already in, and that result stays.
            finish(null, new OperationCanceledException());
            return true;
        }

        @Override
        public boolean isCancelled() {
            return m_error instanceof OperationCanceledException;
        }

        @Override
        public boolean isDone() {
            return m_done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            return getResult(0, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            // Android's future throws IllegalStateException when waited on from the main thread;
            // this one does no such check.
            try {
                if (unit == null)
                    m_done.await();
                else if (!m_done.await(timeout, unit))
                    throw new OperationCanceledException("timed out");
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (m_error instanceof OperationCanceledException)
                throw (OperationCanceledException) m_error;
            if (m_error instanceof AuthenticatorException)
                throw (AuthenticatorException) m_error;
            if (m_error != null)
                throw new AuthenticatorException(m_error);
            return m_bundle;
        }
    }
}
