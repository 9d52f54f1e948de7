package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavio.account.LansavioAuthenticatorActivity;
import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.IntroSignInActivity;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.OurUserManager;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SignInActivity;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import lansavio.readerapp.android.AppProcessRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.android.AccountManagerServiceShadow;
import stubs.server.AccountService;
import stubs.server.LoopbackWeb;

/**
 * AccountManagerServiceShadow is installed for every test in this class, together with the
 * runner's process of its own.
 */
@RunWith(AppProcessRunner.class)
@Config(shadows = AccountManagerServiceShadow.class)
public class AccountJobsTest {
    /**
     * Started before and closed after each test.
     */
    private LoopbackWeb web;
    /**
     * Holds the registered users and records each request it serves, which the tests read through
     * calls().
     */
    private AccountService accounts;

    @Before
    public void startServers() {
        ProductConfiguration product = CommonLogosServices.getProductConfiguration();
        // Built with the same consumer token and secret that the app reads from its
        // ProductConfiguration.
        accounts = new AccountService(product.getConsumerToken(), product.getConsumerSecret());
        web = LoopbackWeb.start();
        web.route("auth.solvolio.com", "/oauth/v1/", accounts);
        web.route("accountsapi.publisher.example", "/v2/", accounts.accountsApi());
        web.route("services.publisher.example", "/devices/v1/", accounts.devicesApi());
    }

    @After
    public void stopServers() {
        // JUnit runs this even after a failing test, so the next test can start its own server.
        web.close();
    }

    @Test
    public void signInThroughTheSignInScreen() {
        // Registered before the screen starts, so the server already knows these credentials.
        AccountService.User user = accounts.registerUser("Ann Reader", "ann@example.org", "correct horse 7");
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        // The click's work is posted to the main looper; the idle below runs it.
        screen.findViewById(R.id.sign_in_button).performClick();
        idle();

        Activity prompt = startNext(screen);
        signInOn(prompt, "ann@example.org", "correct horse 7");
        // Sign-in finishes off the main thread, hence the polling.
        waitUntil(() -> OurAccountManager.getInstance().isAuthenticated());

        assertEquals(user.id, OurAccountManager.getInstance().getUserId());
        // A successful sign-in also adds exactly one system account of this type.
        assertEquals(1, AccountManager.get(screen).getAccountsByType("com.lansavio").length);
        assertEquals(ReaderSuiteMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The user's details arrive in a later request than the sign-in itself.
        waitUntil(() -> "ann@example.org".equals(OurUserManager.getInstance().getUserEmail()));
        // A sign-in also registers the device with the server.
        assertTrue(accounts.calls().contains("POST /devices/v1/registrations"));
    }

    @Test
    public void aWrongPasswordLeavesTheUserSignedOutWithAMessage() {
        accounts.registerUser("Ann Reader", "ann@example.org", "correct horse 7");
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.sign_in_button).performClick();
        idle();
        Activity prompt = startNext(screen);
        // The dialog is filled here instead of through signInOn, because that helper waits for the
        // prompt to finish, which a failed sign-in never does.
        Dialog signIn = ShadowDialog.getLatestDialog();
        ((EditText) signIn.findViewById(com.lansavio.account.R.id.sign_in_email)).setText("ann@example.org");
        ((EditText) signIn.findViewById(com.lansavio.account.R.id.sign_in_password)).setText("wrong horse 7");
        ((androidx.appcompat.app.AlertDialog) signIn).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The failure message is a new AlertDialog; requiring one other than the sign-in dialog
        // keeps that dialog from satisfying the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != signIn && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(prompt.getString(com.lansavio.account.R.string.ca_sign_in_failed_message), message.getText().toString());
        assertFalse(OurAccountManager.getInstance().isAuthenticated());
        assertFalse(prompt.isFinishing());
        // Shows that the refusal came from the server, not from a request that was never sent.
        assertTrue(accounts.calls().contains("POST /oauth/v1/users/signin"));
    }

    @Test
    public void createAnAccountOnTheRegisterPage() {
        IntroSignInActivity intro = registerOnTheIntroPage("Ben Writer", "ben@example.org", "new secret 42");
        waitUntil(() -> OurAccountManager.getInstance().isAuthenticated());

        // Null if the registration never reached the server.
        AccountService.User user = accounts.user("ben@example.org");
        assertNotNull("the server holds no new user", user);
        assertEquals("Ben Writer", user.name);
        assertEquals(user.id, OurAccountManager.getInstance().getUserId());
        assertEquals(ReaderSuiteMainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmailAlreadyInUseCreatesNoAccount() {
        AccountService.User existing = accounts.registerUser("Ben Writer", "ben@example.org", "first secret 1");
        IntroSignInActivity intro = registerOnTheIntroPage("Other Ben", "ben@example.org", "new secret 42");
        // Here any AlertDialog will do, because the register page is a fragment and shows no
        // dialog of its own.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(intro.getString(com.lansavio.account.R.string.ca_sign_in_failed_message), message.getText().toString());
        assertFalse(OurAccountManager.getInstance().isAuthenticated());
        // The existing user keeps its name, so the second registration changed nothing on the
        // server.
        assertEquals(existing.name, accounts.user("ben@example.org").name);
        assertTrue(accounts.calls().contains("POST /oauth/v1/users"));
    }

    @Test
    public void reauthenticateWhenTheServerEndsTheSignIn() throws Exception {
        AccountService.User user = accounts.registerUser("Cal Reader", "cal@example.org", "old secret 9");
        // A plain activity is enough as a host for signing in without a screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OurAccountManager.getInstance().signIn(host, "cal@example.org", "old secret 9", null);
        // The user's email arrives after the sign-in, so once it is there the sign-in has
        // completed.
        waitUntil(() -> "cal@example.org".equals(OurUserManager.getInstance().getUserEmail()));
        // Marks initialization done, as the sign-in screen would, so the main screen opens and
        // does not lead back to sign-in.
        LogosServices.getInitializationManager(RuntimeEnvironment.getApplication()).onInitialized();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        // the main screen settles before the prompt, which starts from a background thread: it has
        // started the store for the study Bible it doesn't hold
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The sign-in is expired only once the main screen has settled, so only the request below
        // meets the expiry.
        accounts.expireSignIns(user.id);

        // The request runs on its own thread, and the prompt starts from there. join waits at most
        // 20 seconds, and the test goes on either way, since the polling below looks for the
        // prompt.
        Thread call = new Thread(() -> OurUserManager.getInstance().updateUserInfo());
        call.start();
        call.join(20000);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // Each pass takes one started intent and drops any that is not the authenticator. The
        // one-element array carries the match out of the lambda, which can capture only
        // effectively final variables.
        waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(LansavioAuthenticatorActivity.class.getName()))
                found[0] = next;
            return found[0] != null;
        });
        ShadowActivity.IntentForResult request = found[0];
        // The prompt is told which user must sign in again; -1 would mean the extra is missing.
        assertEquals(user.id, request.intent.getIntExtra("LansavioAuthenticatorActivity.RequiredUserId", -1));
        Activity prompt = Robolectric.buildActivity(LansavioAuthenticatorActivity.class, request.intent).setup().get();
        idle();
        signInOn(prompt, "cal@example.org", "old secret 9");
        // Hands the prompt's result back to the main screen, as Android would when a screen
        // started for a result ends.
        shadowOf(main).receiveResult(request.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        idle();

        String token = OurAccountManager.getInstance().getAuthToken();
        assertEquals(user.id, accounts.accessTokenUserId(OurAccountManager.getInstance().getHttpAuthorizeHeaderValue(token)));
    }

    /**
     * The intro's register button shows a page in the fragment tagged "FragmentTag". That page is
     * filled in and submitted, and the method returns without waiting, so callers wait for the
     * outcome themselves.
     */
    private static IntroSignInActivity registerOnTheIntroPage(String name, String email, String password) {
        IntroSignInActivity intro = Robolectric.buildActivity(IntroSignInActivity.class).setup().get();
        idle();
        intro.findViewById(R.id.register).performClick();
        idle();
        View page = intro.getSupportFragmentManager().findFragmentByTag("FragmentTag").getView();
        ((EditText) page.findViewById(R.id.name)).setText(name);
        ((EditText) page.findViewById(R.id.email)).setText(email);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.register).performClick();
        return intro;
    }

    /**
     * peek in the poll leaves the intent in place; get then takes it, so the same intent is not
     * read twice.
     */
    private static Activity startNext(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(LansavioAuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        Activity prompt = Robolectric.buildActivity(LansavioAuthenticatorActivity.class, intent).setup().get();
        idle();
        return prompt;
    }

    /**
     * The prompt holds a framework DialogFragment tagged LansavioSignInFragment. After submitting,
     * this waits for the prompt to finish, which happens only when the sign-in succeeds.
     */
    private static void signInOn(Activity prompt, String email, String password) {
        Dialog dialog = ((android.app.DialogFragment) prompt.getFragmentManager().findFragmentByTag("LansavioSignInFragment")).getDialog();
        ((EditText) dialog.findViewById(com.lansavio.account.R.id.sign_in_email)).setText(email);
        ((EditText) dialog.findViewById(com.lansavio.account.R.id.sign_in_password)).setText(password);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(prompt::isFinishing);
    }

    /**
     * Runs every task queued on the main looper now, but not work still running on background
     * threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
