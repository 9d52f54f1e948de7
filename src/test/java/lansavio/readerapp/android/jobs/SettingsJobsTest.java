/*
 * Robolectric tests that run the reader app's settings, sync, store, licensing, presentation,
 * sharing, remote-message, atlas and community-wizard features against in-process services on one
 * LoopbackWeb server. startServers builds the services before each test and routes hosts and path
 * prefixes to them; several are kept in fields so tests can read what the app sent or queue data
 * for it, and stopServers closes the server afterwards. signIn registers and signs in a user and
 * returns early once one is authenticated, startMain builds the main activity after it, and open
 * clicks a navigation-drawer entry and builds the activity the click asked for. Asynchronous
 * results are polled for with waitUntil; idle runs the main looper's due tasks.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LansavioCommunityWizardFragment;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsActivity;
import com.solvolio.commonlogos.SignInActivity;
import com.solvolio.commonlogos.ShareToLansavioActivity;
import com.solvolio.commonlogos.StoreActivity;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockManager;
import com.solvolio.commonlogos.preferredbible.PreferredBibleFragment;
import com.solvolio.commonlogos.remotemessage.RemoteMessageDialogFragment;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.ProclaimGroupManager;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.sync.SyncUtility;
import com.solvolio.utility.android.DirectoryUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import lansavio.readerapp.android.AppProcessRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.AccountService;
import stubs.server.AndroidSaxParserFactory;
import stubs.server.CompanySiteService;
import stubs.server.JsonSyncWebService;
import stubs.server.LicensesApiService;
import stubs.server.LoopbackWeb;
import stubs.server.PreferredBibleService;
import stubs.server.ProclaimWebService;
import stubs.server.RemoteMessagesService;
import stubs.server.UserEventsService;

@RunWith(AppProcessRunner.class)
public class SettingsJobsTest {
    private LoopbackWeb web;
    private AccountService accounts;
    private LicensesApiService licenses;
    private JsonSyncWebService prefsSync;
    private RemoteMessagesService messages;
    private PreferredBibleService preferredBibles;
    private ProclaimWebService proclaim;
    /**
     * Set only by startMain; the atlas test uses it to deliver a new intent to the running main
     * activity.
     */
    private ActivityController<ReaderSuiteMainActivity> mainController;

    @Before
    public void startServers() {
        ProductConfiguration product = CommonLogosServices.getProductConfiguration();
        // The account service gets the app's own consumer token and secret, the pair the app's
        // OAuth requests present.
        accounts = new AccountService(product.getConsumerToken(), product.getConsumerSecret());
        licenses = new LicensesApiService();
        // The sync, preferred-bible and presentation services take the account service so incoming
        // requests can be tied to a user, which the per-userId lookups in the tests rely on.
        prefsSync = new JsonSyncWebService(accounts);
        messages = new RemoteMessagesService();
        preferredBibles = new PreferredBibleService(accounts);
        proclaim = new ProclaimWebService(accounts);
        // Makes JAXP SAX parser lookups in this process build parsers through
        // AndroidSaxParserFactory.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        // Each route pairs a host with a path prefix; requests to unrouted hosts are not served by
        // these services.
        web = LoopbackWeb.start()
                .route("www.solvolio.com", "/", new CompanySiteService())
                .route("auth.solvolio.com", "/oauth/v1/", accounts)
                .route("licensesapi.publisher.example", "/v5/", licenses)
                .route("settings.example", "/v2/prefs/sync", prefsSync)
                .route("usereventsapi.publisher.example", "/v1/", new UserEventsService(accounts).track("Prefs", prefsSync))
                .route("clientservices.publisher.example", "/messages/v1/", messages)
                .route("libapi.publisher.example", "/v1/preferredBible", preferredBibles)
                .route("proclaimservices.publisher.example", "/v1/", proclaim);
    }

    @After
    public void stopServers() {
        web.close();
    }

    @Test
    public void settingsScreenStoresAChangedSetting() {
        ReaderSuiteMainActivity main = startMain();
        Activity settings = open(main, AppFeature.SETTINGS, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        CheckBoxPreference keepScreenOn = (CheckBoxPreference) fragment.findPreference("KEEP_SCREEN_ON");
        // The keep-screen-on setting starts checked, so one click must leave both the preference
        // and the stored setting false.
        assertTrue(keepScreenOn.isChecked());

        clickPreference(fragment, "KEEP_SCREEN_ON");

        assertFalse(keepScreenOn.isChecked());
        assertFalse(LogosServices.getSettingsModel(settings.getApplicationContext()).getKeepScreenOn());
    }

    @Test
    public void preferredBibleChoiceIsStoredAndSentToTheServer() {
        ReaderSuiteMainActivity main = startMain();
        ApplicationActivity settings = (ApplicationActivity) open(main, AppFeature.SETTINGS, SettingsActivity.class);
        // Clicking the preference must open the preferred-bible dialog under the tag
        // "PreferredBibleDialog".
        clickPreference((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container), "PREFERRED_BIBLE");
        idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("PreferredBibleDialog") instanceof PreferredBibleFragment);

        KeyLinkManager keyLinks = LogosServices.getKeyLinkManager(main.getApplicationContext());
        // The choice is made through the key-link manager rather than the dialog's list, and the
        // test then waits for it to reach the server for this user.
        keyLinks.setPreferredBibleResourceId("LLS:ESV");
        int userId = OurAccountManager.getInstance().getUserId();
        waitUntil(() -> !preferredBibles.preferredBibles(userId).isEmpty());

        assertEquals("LLS:ESV", preferredBibles.preferredBibles(userId).get(0));
        assertEquals("LLS:ESV", keyLinks.getPreferredBibleResourceIds().get(0));
    }

    @Test
    public void syncNowSendsAChangedSettingToTheServer() {
        ReaderSuiteMainActivity main = startMain();
        // commit writes synchronously, so the new value is stored before sync starts.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("FEEDBACK_LEVEL", "none").commit();
        // Synced items are keyed by an id derived from this setting path; the same derivation is
        // used to look the item up on the server.
        String id = SyncUtility.createLegalIdFromText("LogosDesktop/FeedbackLevel");
        int userId = OurAccountManager.getInstance().getUserId();

        clickDrawer(main, AppFeature.SYNC_DATA);
        waitUntil(() -> prefsSync.item(userId, id) != null && prefsSync.item(userId, id).path("val").asText().equals("none"));

        assertEquals("none", prefsSync.item(userId, id).path("val").asText());
    }

    @Test
    public void syncNowBringsDownASettingChangedOnAnotherDevice() throws Exception {
        ReaderSuiteMainActivity main = startMain();
        String id = SyncUtility.createLegalIdFromText("LogosDesktop/FeedbackLevel");
        int userId = OurAccountManager.getInstance().getUserId();
        // Waits until the item is on the server first, so the other device's change lands on an
        // item the app already knows.
        waitUntil(() -> prefsSync.item(userId, id) != null);
        // The submitted item carries the same id with the value "anonymous" and its own
        // modification time.
        prefsSync.submitFromAnotherDevice(userId, "{\"id\":\"" + id + "\",\"mod\":\"2026-12-14T12:00:00Z\",\"val\":\"anonymous\"}");

        clickDrawer(main, AppFeature.SYNC_DATA);
        // After sync the local feedback level must have taken the other device's value.
        waitUntil(() -> CommonLogosServices.getPreferencesManager().getFeedbackLevel() == FeedbackLevel.ANONYMOUS);

        assertEquals(FeedbackLevel.ANONYMOUS, CommonLogosServices.getPreferencesManager().getFeedbackLevel());
    }

    @Test
    public void storeOpensTheStoreHomeInItsWebView() {
        ReaderSuiteMainActivity main = startMain();
        Activity store = open(main, AppFeature.STORE, StoreActivity.class);
        // The store's web view is expected to load a sign-in page on the store host whose
        // ReturnUrl points back to the store's mobile home.
        Uri loaded = Uri.parse(shadowOf((WebView) store.findViewById(R.id.webView1)).getLastLoadedUrl());

        assertEquals("store.publisher.example", loaded.getHost());
        assertEquals("/signin", loaded.getPath());
        assertEquals("https://store.publisher.example/mobile/", loaded.getQueryParameter("ReturnUrl"));
    }

    @Test
    public void licenceRefreshIsRefusedAndBasicIsNotUnlocked() {
        signIn();
        File licensesFile = new File(DirectoryUtility.getResourceInstallDirectory(), "Licenses.dat");

        // With updateLicensesData(true) the request reaches the licences service, which refuses
        // it, so the call returns false and no licences file is written.
        assertFalse(LicenseManager.getInstance().updateLicensesData(true));
        assertTrue(licenses.refused().toString(), licenses.refused().contains("GET /v5/licensesfile"));
        assertFalse(licensesFile.exists());

        // With no licence data, the basic unlock must neither raise its alert nor unlock the
        // feature.
        LogosBasicUnlockManager.getInstance().loadAndUnlockLogosBasicIfNecessary(false);
        assertFalse(LogosBasicUnlockManager.getInstance().shouldShowAlert());
        assertFalse(LicenseManager.getInstance().isFeatureUnlocked("INTERNAL:L9-FREE-FEATURES"));
    }

    @Test
    public void presentationOnAirInAFollowedGroupIsListed() {
        proclaim.putOnAir("onair-1", 77, "Grace Church", "Sunday sermon", "presentation-1", 47.6, -122.3);
        // The group is followed before sign-in, ahead of the first load the test waits for.
        ProclaimGroupManager.getInstance().addAutoFollowGroupId("77");
        signIn();
        PresentationsManager presentations = CommonLogosServices.getPresentationManager();
        waitUntil(() -> !presentations.getAvailablePresentations().isEmpty());

        assertEquals("Sunday sermon", presentations.getAvailablePresentations().get(0).getPresentation().getTitle());
    }

    @Test
    public void presentationPutOnAirAfterTheFirstLoadIsListedByTheNextRefresh() {
        proclaim.putOnAir("onair-1", 77, "Grace Church", "Sunday sermon", "presentation-1", 47.6, -122.3);
        ProclaimGroupManager.getInstance().addAutoFollowGroupId("77");
        signIn();
        PresentationsManager presentations = CommonLogosServices.getPresentationManager();
        waitUntil(() -> presentations.getAvailablePresentations().size() == 1);

        proclaim.putOnAir("onair-2", 77, "Grace Church", "Evening prayer", "presentation-2", 47.6, -122.3);
        // The second lambda runs between polls: it moves the main looper's clock forward 30
        // seconds so timed work comes due and sleeps briefly for other threads, until the second
        // presentation shows.
        waitUntil(() -> presentations.getAvailablePresentations().size() == 2,
                () -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                    Thread.sleep(20);
                });
    }

    @Test
    public void textSharedToTheAppOpensTheSharingPage() {
        signIn();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "For God so loved the world");
        // Limits resolution to the app's own package; the first matching activity's component is
        // then set on a copy of the intent, the way the system would deliver it.
        send.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent resolved = new Intent(send).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.getComponentName());
        Activity share = Robolectric.buildActivity(ShareToLansavioActivity.class, resolved).setup().get();
        idle();
        Uri loaded = Uri.parse(shadowOf((WebView) share.findViewById(R.id.share_to_lansavio_web_view)).getLastLoadedUrl());

        // The shared text is expected to reach the sharing page as its "content" query parameter.
        assertEquals("sharing.example", loaded.getHost());
        assertEquals("/share", loaded.getPath());
        assertEquals("For God so loved the world", loaded.getQueryParameter("content"));
    }

    @Test
    public void remoteMessageIsShownWhenTheMainScreenOpens() {
        // The message is posted before the main activity starts, so it is available when the app
        // fetches messages on opening.
        messages.post("readerapp", "New reading plans", "<p>Try the new plans.</p>", "https://www.product.example/plans");
        ReaderSuiteMainActivity main = startMain();
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RemoteMessageDialogFragment));
        RemoteMessageDialogFragment shown = (RemoteMessageDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RemoteMessageDialogFragment).findFirst().get();

        assertEquals("New reading plans", ((TextView) shown.getDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The HTML body is expected to show as its plain text, without the paragraph tags.
        assertEquals("Try the new plans.", ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void dismissingARemoteMessageShowsEachOfTheOthersInTurn() {
        messages.post("readerapp", "Reading plans", "<p>Try the new plans.</p>", "https://www.product.example/plans");
        messages.post("readerapp", "Notes", "<p>Notes now sync.</p>", "https://www.product.example/notes");
        messages.post("readerapp", "Atlas", "<p>See the new atlas.</p>", "https://www.product.example/atlas");
        ReaderSuiteMainActivity main = startMain();
        waitUntil(() -> shownMessage(main) != null);
        List<String> shown = new ArrayList<>();
        // Each pass reads the showing message's title and dismisses it with the negative button;
        // the loop ends once shownMessage finds nothing showing.
        for (RemoteMessageDialogFragment message = shownMessage(main); message != null; message = shownMessage(main)) {
            shown.add(((TextView) message.getDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            press(message, DialogInterface.BUTTON_NEGATIVE);
        }

        // Sorted, so only the set of titles is checked and not the order they came in.
        Collections.sort(shown);
        assertEquals(List.of("Atlas", "Notes", "Reading plans"), shown);
    }

    @Test
    public void remoteMessageWithALinkNoAppOpensIsClosedByItsOpenButton() {
        messages.post("readerapp", "Listen offline", "<p>Get the audio app.</p>", "noapp-scheme://audio");
        ReaderSuiteMainActivity main = startMain();
        waitUntil(() -> shownMessage(main) != null);
        // From here Robolectric throws on a start request that no activity resolves, as a device
        // would, so the link's scheme with no handler behaves as unopenable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        press(shownMessage(main), DialogInterface.BUTTON_POSITIVE);

        // The dialog must be closed even though its link could not be opened.
        assertNull(shownMessage(main));
    }

    @Test
    public void atlasOpensTheWebToolInTheBrowser() {
        ReaderSuiteMainActivity main = startMain();
        // Clears start requests left from startup so the next one read is the atlas request.
        drain(main);
        mainController.newIntent(new Intent(main, ReaderSuiteMainActivity.class).putExtra("NavigateToFeature", AppFeature.ATLAS.ordinal()));
        idle();
        // The atlas is expected to open as an ACTION_VIEW intent for the web tool's address.
        Intent browser = shadowOf(main).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.reader.example/tools/atlas?layout=one", browser.getDataString());
    }

    @Test
    public void communityWizardOpensTheAccountSetupPageAsTheUser() {
        signIn();
        // Waits until the account manager has web-view headers, as the wizard's page is loaded
        // with them.
        waitUntil(() -> !OurAccountManager.getInstance().getWebViewHeaders().isEmpty());
        SignInActivity host = Robolectric.buildActivity(SignInActivity.class).setup().get();
        LansavioCommunityWizardFragment.newInstance().show(host.getSupportFragmentManager(), "LansavioCommunityWizardFragment");
        idle();
        WebView page = ((LansavioCommunityWizardFragment) host.getSupportFragmentManager().findFragmentByTag("LansavioCommunityWizardFragment"))
                .getDialog().findViewById(R.id.webview);

        assertEquals("https://platform.example/account/setup?view=partial&v=2", shadowOf(page).getLastLoadedUrl());
        // The Authorization header the page was loaded with must resolve, on the account service,
        // to the signed-in user's id.
        assertEquals(OurAccountManager.getInstance().getUserId(),
                accounts.accessTokenUserId(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization")));
    }

    /**
     * Signs in first, so the main activity starts authenticated.
     */
    private ReaderSuiteMainActivity startMain() {
        signIn();
        mainController = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /**
     * Fails if the drawer click started nothing or started a different activity; otherwise builds
     * that activity from the recorded intent, as the system would.
     */
    private Activity open(ReaderSuiteMainActivity main, AppFeature feature, Class<? extends Activity> screen) {
        drain(main);
        clickDrawer(main, feature);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(feature + " opened nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the first remote-message fragment whose dialog exists and is showing, or null when
     * there is none.
     */
    private static RemoteMessageDialogFragment shownMessage(ReaderSuiteMainActivity main) {
        return (RemoteMessageDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RemoteMessageDialogFragment && ((RemoteMessageDialogFragment) f).getDialog() != null
                        && ((RemoteMessageDialogFragment) f).getDialog().isShowing())
                .findFirst().orElse(null);
    }

    private static void press(RemoteMessageDialogFragment message, int button) {
        ((AlertDialog) message.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Matches the list item by identity with the preference object and clicks its row with a
     * freshly built view; an unknown key clicks nothing and fails nothing.
     */
    private static void clickPreference(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == fragment.findPreference(key))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    /**
     * Drawer items are compared by identity with the enum constant; the looper is idled after the
     * click so its effects run, and a feature missing from the drawer fails the test.
     */
    private static void clickDrawer(ReaderSuiteMainActivity main, AppFeature feature) {
        ListView drawer = main.findViewById(R.id.list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItem(i) == feature) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                idle();
                return;
            }
        throw new AssertionError(feature + " is not in the drawer");
    }

    /**
     * Returns early once a user is authenticated, so tests and startMain can call it more than
     * once.
     */
    private void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        if (OurAccountManager.getInstance().isAuthenticated())
            return;
        accounts.registerUser("Sam Settings", "sam@example.org", "pass word 42");
        // Sets "UseLocalStorage" in the account manager's preferences before signing in.
        context.getSharedPreferences("OurAccountManager", Context.MODE_PRIVATE).edit().putBoolean("UseLocalStorage", true).commit();
        // A bare activity is created only to host the sign-in call.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        OurAccountManager.getInstance().signIn(host, "sam@example.org", "pass word 42", null);
        waitUntil(() -> OurAccountManager.getInstance().isAuthenticated());
        // Marks app initialization done only after sign-in has completed.
        LogosServices.getInitializationManager(context).onInitialized();
    }

    /**
     * Idles first so queued starts are recorded, then reads and throws away every recorded start
     * request; the loop body is empty because reading one removes it.
     */
    private static void drain(Activity activity) {
        idle();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
