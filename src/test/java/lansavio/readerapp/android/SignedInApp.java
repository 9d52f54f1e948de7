package lansavio.readerapp.android;

import android.content.Context;

import com.solvolio.commonlogos.LogosServices;

import org.robolectric.RuntimeEnvironment;

/**
 * Test arrangement for the jobs that begin behind sign-in: the app holds a signed-in local account
 * (the preferences OurAccountManager writes when a sign-in succeeds) and its initialization has
 * run, as SignInActivity leaves it. Sign-in itself is tested through the account server's stand-in.
 */
public final class SignedInApp {
    public static final int USER_ID = 4242;

    private SignedInApp() {
    }

    public static void arrange() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("OurAccountManager", Context.MODE_PRIVATE).edit()
                .putBoolean("UseLocalStorage", true)
                .putString("SsoCookie", "sso=" + USER_ID)
                .putInt("UserId", USER_ID)
                .commit();
        LogosServices.getInitializationManager(context).onInitialized();
    }
}
