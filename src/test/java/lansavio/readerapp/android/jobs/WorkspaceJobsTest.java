/*
 * Robolectric tests drive the reader app through its permission prompt, workspace layouts and
 * editor, screen navigation, history, favorites, read-later, update check and developer tools.
 * Most tests arrange a signed-in app, open the main activity at one feature with open(), then poll
 * with waitUntil, passing idle as the step that lets queued work run between checks. Both update
 * tests and the read-later test start a loopback web server that routes a host and path to a stub
 * service. The web field keeps that server so closeWeb can shut it after the test. The private
 * helpers find and click views by their visible text, read worksheet settings and count cursor
 * rows.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.findFragment;
import static lansavio.readerapp.android.jobs.JobScreens.visibleTexts;
import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.DevelopmentToolsFragment;
import com.solvolio.commonlogos.DevelopmentToolsUtility;
import com.solvolio.commonlogos.FavoritesFragment;
import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.RequestSignalsPermissionActivity;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.reading.ReadingFragment;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.commonlogos.library.readlater.ReadLaterFragment;
import com.solvolio.commonlogos.update.UpdateActivity;
import com.solvolio.commonlogos.update.UpdateService;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.ReadLaterHelper;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.workspace.FavoritesScreen;
import com.solvolio.workspace.ReadLaterScreen;
import com.solvolio.workspace.WorkspaceEditorFragment;
import com.solvolio.workspace.WorkspaceEditorScreen;
import com.solvolio.workspace.WorkspaceLayoutsFragment;
import com.solvolio.workspace.model.Worksheet;
import com.solvolio.workspace.model.Workspace;
import com.solvolio.workspace.model.WorkspaceManager;

import lansavio.readerapp.android.AppProcessRunner;
import lansavio.readerapp.android.ReaderStartupActivity;
import lansavio.readerapp.android.SignedInApp;

import stubs.server.LibraryWebService;
import stubs.server.LoopbackWeb;
import stubs.server.UpdateManifestService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(AppProcessRunner.class)
public class WorkspaceJobsTest {
    /**
     * Controller for the main activity created by open(); it is null until a test calls open, so
     * texts() or main.get() used earlier would throw NullPointerException.
     */
    private ActivityController<ReaderSuiteMainActivity> main;
    /**
     * Set only by the tests that start a loopback server and left null by the rest, which is why
     * closeWeb checks for null.
     */
    private LoopbackWeb web;

    /**
     * Accepting the prompt must request fine location, and a granted result must send the user to
     * the home page and stop the prompt appearing at startup.
     */
    @Test
    public void signalsPermissionGrantedLeadsToTheHomePage() throws Exception {
        SignedInApp.arrange();
        Application app = RuntimeEnvironment.getApplication();
        // setup() creates, starts and resumes the activity, so its buttons exist and respond
        // before the click below.
        RequestSignalsPermissionActivity ask = Robolectric.buildActivity(RequestSignalsPermissionActivity.class,
                RequestSignalsPermissionActivity.newIntent(app)).setup().get();
        ask.findViewById(R.id.accept_button).performClick();
        // Robolectric records the permission request instead of showing a system dialog; the
        // recorded request code and permissions are fed back into the simulated result.
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // The shadow application is granted the permission before the result arrives, so any
        // permission check inside the activity agrees with the PERMISSION_GRANTED value passed
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(ReaderSuiteMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("HomePage", false));
        assertTrue(ask.isFinishing());
        assertFalse(RequestSignalsPermissionActivity.shouldShowAtStartup());
    }

    /**
     * Declining must not request any permission, must still continue to the main activity, and
     * must store both the refusal and when it happened.
     */
    @Test
    public void signalsPermissionDeclinedIsRememberedAndTheAppGoesOn() throws Exception {
        SignedInApp.arrange();
        Application app = RuntimeEnvironment.getApplication();
        RequestSignalsPermissionActivity ask = Robolectric.buildActivity(RequestSignalsPermissionActivity.class,
                RequestSignalsPermissionActivity.newIntent(app)).setup().get();
        ask.findViewById(R.id.decline_button).performClick();
        assertNull(shadowOf(ask).getLastRequestedPermission());
        assertEquals(ReaderSuiteMainActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("RequestSignalsPermission", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("HasDeclined", false));
        // The stored time must fall within the last minute; a missing value reads as 0, which
        // gives a difference of decades and fails the check.
        assertTrue(System.currentTimeMillis() - prefs.getLong("LastRequestSignalsPersmissionDate", 0) < 60_000);
    }

    /**
     * Saves the current layout under a name, removes its text comparison worksheet, then picks the
     * saved layout and expects that worksheet to return.
     */
    @Test
    public void savedLayoutRestoresItsWorksheets() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.TEXT_COMPARISON);
        // The settings string is the failure message, so a failed run shows what was actually
        // selected.
        assertTrue(selectedSettings(), selectedSettings().contains("TextComparison"));

        main.get().findViewById(R.id.layoutsButton).performClick();
        idle();
        Toolbar toolbar = findFragment(main.get().getSupportFragmentManager(), WorkspaceLayoutsFragment.class).getView().findViewById(R.id.toolbar);
        // The add action is fired through the toolbar menu itself, so no menu item view has to be
        // found and clicked.
        toolbar.getMenu().performIdentifierAction(R.id.add_workspace, 0);
        idle();
        // The idle before this lets the name prompt opened by the add action be shown, so the
        // latest dialog is that prompt.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.layout_name)).setText("Study layout");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        WorkspaceManager.INSTANCE.removeWorksheet(WorkspaceManager.INSTANCE.getCurrentWorkspace().getSelectedIndex());
        idle();
        assertFalse(hasTextComparison());
        main.get().findViewById(R.id.layoutsButton).performClick();
        idle();
        View layouts = findFragment(main.get().getSupportFragmentManager(), WorkspaceLayoutsFragment.class).getView();
        // The layout list may be filled after the screen opens, so clicking by text is retried;
        // click returns false until a view showing that name exists.
        waitUntil(() -> click(layouts, "Study layout"), WorkspaceJobsTest::idle);
        idle();
        assertTrue(hasTextComparison());
    }

    /**
     * A worksheet added from the editor must join the workspace as pending with no sections yet.
     */
    @Test
    public void anEmptyWorksheetAddedInTheEditorWaitsForItsContent() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.TEXT_COMPARISON);
        ScreenNavigator.get(main.get()).buildNavigation(new WorkspaceEditorScreen()).go();
        // The fragment and its view can appear only after the navigation runs, so both are checked
        // on each poll.
        waitUntil(() -> findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class) != null
                && findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class).getView() != null, WorkspaceJobsTest::idle);
        RecyclerView cards = findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class).requireView().findViewById(R.id.recyclerView);
        // Waits until the adapter has bound at least one card before looking for an add button.
        waitUntil(() -> cards.getChildCount() > 0, WorkspaceJobsTest::idle);
        int count = WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets().size();
        // The loop stops as soon as the worksheet count changes, so only the first card with an
        // add button is clicked; with 2 worksheets, one click makes 3 and the condition ends the
        // loop. Cards without the button are skipped.
        for (int i = 0; i < cards.getChildCount() && WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets().size() == count; i++)
            if (cards.getChildAt(i).findViewById(R.id.addWorksheetButton) != null)
                cards.getChildAt(i).findViewById(R.id.addWorksheetButton).performClick();
        idle();
        assertEquals(count + 1, WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets().size());
        // At least one worksheet, not a particular index, must be both pending and without
        // sections.
        boolean pending = false;
        for (Worksheet worksheet : WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets())
            pending |= worksheet.getIsPending() && worksheet.getSections().isEmpty();
        assertTrue(pending);
    }

    /**
     * Removing a worksheet through a card's remove button must shrink the workspace and leave no
     * stale card view in the list.
     */
    @Test
    public void aWorksheetRemovedInTheEditorLeavesNoCardBehind() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.TEXT_COMPARISON);
        ScreenNavigator.get(main.get()).buildNavigation(new WorkspaceEditorScreen()).go();
        waitUntil(() -> findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class) != null
                && findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class).getView() != null, WorkspaceJobsTest::idle);
        RecyclerView cards = findFragment(main.get().getSupportFragmentManager(), WorkspaceEditorFragment.class).requireView().findViewById(R.id.recyclerView);
        // Card index 1 is clicked below, so at least two cards must be bound first.
        waitUntil(() -> cards.getChildCount() > 1, WorkspaceJobsTest::idle);
        int count = WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets().size();
        cards.getChildAt(1).findViewById(R.id.removeSectionOneButton).performClick();
        idle();
        assertEquals(count - 1, WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets().size());
        // RecyclerView's own child count includes views still animating out, while the layout
        // manager's leaves them out; the two match only once the removed card is gone.
        waitUntil(() -> cards.getChildCount() == cards.getLayoutManager().getChildCount(), WorkspaceJobsTest::idle);
    }

    /**
     * The navigator must still open screens after more back presses arrive than there are screens
     * to go back to.
     */
    @Test
    public void screensStillOpenAfterBackIsPressedOnceMoreThanItCanGoWhileOneOpens() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.WORKSPACE);
        ScreenNavigator navigator = ScreenNavigator.get(main.get());
        navigator.buildNavigation(new ReadLaterScreen()).go();
        // ReadLater must be on the stack before Favorites is requested, but Favorites itself is
        // not waited for, so the presses below land while it opens.
        waitUntil(() -> findFragment(main.get().getSupportFragmentManager(), ReadLaterFragment.class) != null, WorkspaceJobsTest::idle);
        navigator.buildNavigation(new FavoritesScreen()).go();
        // Three presses come while Favorites is still opening, so each is queued behind it; the third finds
        // no screen left to go back to.
        for (int i = 0; i < 3; i++)
            navigator.goBack();
        // Both screens must close before the navigator is used again.
        waitUntil(() -> findFragment(main.get().getSupportFragmentManager(), FavoritesFragment.class) == null
                && findFragment(main.get().getSupportFragmentManager(), ReadLaterFragment.class) == null, WorkspaceJobsTest::idle);
        navigator.buildNavigation(new FavoritesScreen()).go();
        waitUntil(() -> findFragment(main.get().getSupportFragmentManager(), FavoritesFragment.class) != null, WorkspaceJobsTest::idle);
    }

    /**
     * A reading fragment whose view was destroyed by detach must survive pause, state saving and
     * stop, and get its view back on reattach.
     */
    @Test
    public void readingPaneWithoutItsViewSurvivesTheAppGoingToTheBackground() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.TEXT_COMPARISON);
        ReadingFragment reading = findFragment(main.get().getSupportFragmentManager(), ReadingFragment.class);
        assertNotNull(reading.getView());
        // commitNow detaches at once, destroying the fragment's view while keeping the fragment
        // itself.
        reading.getParentFragmentManager().beginTransaction().detach(reading).commitNow();
        assertNull(reading.getView());

        // Pause, save state and stop stand in for the app going to the background while the
        // fragment has no view, which is the case under test.
        main.pause().saveInstanceState(new Bundle()).stop();
        main.start().resume();
        // Reattaching after the restart must build a new view for the same fragment instance.
        reading.getParentFragmentManager().beginTransaction().attach(reading).commitNow();
        assertNotNull(reading.getView());
    }

    @Test
    public void historyListsAVisitedReference() throws Exception {
        SignedInApp.arrange();
        // The item is submitted asynchronously, so the history screen is opened afterwards and its
        // text is polled rather than read once.
        LogosServices.getHistoryManager(RuntimeEnvironment.getApplication()).submitHistoryItemAsync(new ResourcePanelHistoryItem(
                "Genesis 1:1", "section-1", 1, NavigationSource.OTHER, "LLS:TESTBIBLE", "Gen 1:1", false, null, null));
        open(AppFeature.HISTORY);
        assertTrue(texts().toString(), waitForText("LLS:TESTBIBLE"));
    }

    /**
     * Two page turns in a row should leave one entry: Genesis 2 replaces Genesis 1, while the
     * OTHER-source Genesis 5 is kept as its own entry, giving exactly two titles.
     */
    @Test
    public void pageTurnsInARowKeepOnlyTheLatest() throws Exception {
        HistoryManager history = LogosServices.getHistoryManager(RuntimeEnvironment.getApplication());
        history.submitHistoryItemAsync(new ResourcePanelHistoryItem("Genesis 1", "section-1", 1, NavigationSource.RESOURCE_PAGE_TURN, "LLS:TESTBIBLE", "Gen 1", true, null, null));
        history.submitHistoryItemAsync(new ResourcePanelHistoryItem("Genesis 2", "section-1", 2, NavigationSource.RESOURCE_PAGE_TURN, "LLS:TESTBIBLE", "Gen 2", true, null, null));
        history.submitHistoryItemAsync(new ResourcePanelHistoryItem("Genesis 5", "section-1", 3, NavigationSource.OTHER, "LLS:TESTBIBLE", "Gen 5", false, null, null));
        Set<String> titles = new HashSet<>();
        // Titles are cleared on each poll so entries seen earlier cannot count; Genesis 5 is
        // submitted last, so its presence is the signal the check waits on.
        waitUntil(() -> {
            titles.clear();
            // try-with-resources closes the cursor on every poll, including the ones that fail.
            try (Cursor cursor = history.getResourceHistory("LLS:TESTBIBLE")) {
                while (cursor.moveToNext())
                    titles.add(history.getHistoryItem(cursor).getSourceItem().getHistoryTitle());
            }
            return titles.contains("Genesis 5");
        }, WorkspaceJobsTest::idle);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 2", "Genesis 5")), titles);
    }

    @Test
    public void favoriteAddedIsListed() throws Exception {
        SignedInApp.arrange();
        // The favorite is created directly through the manager, so the test covers only listing it
        // and opening it.
        FavoritesManager.getInstance().createFavorite(ResourcePanelUtility.createLogos4AppCommand("LLS:TESTBIBLE", null, null), "LLS:TESTBIBLE", "Genesis 1 favorite");
        open(AppFeature.FAVORITES);
        assertTrue(texts().toString(), waitForText("Genesis 1 favorite"));
        // Clicking the favorite's row should open its resource in a worksheet of the current
        // workspace.
        clickRow(main.get().findViewById(R.id.favorites_list), "Genesis 1 favorite");
        idle();
        boolean opened = false;
        // Passes if any worksheet's first section has the resource as its Id; a worksheet with no
        // sections would throw here.
        for (Worksheet worksheet : WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets())
            opened |= "LLS:TESTBIBLE".equals(new ParametersDictionary(worksheet.getSections().get(0).getSettings()).get("Id"));
        assertTrue(opened);
    }

    @Test
    public void resourceAddedToReadLaterIsListed() throws Exception {
        // The stub library serves two resources so the read-later list can be shown to hold only
        // the added one.
        LibraryWebService library = new LibraryWebService();
        library.addResource(resource("LLS:TESTBOOK", "A Book To Read Later"), null);
        library.addResource(resource("LLS:OTHERBOOK", "Another Book"), null);
        // Routes the library host and path to the stub, so the catalog update reads these two
        // resources.
        web = LoopbackWeb.start().route("libapi.publisher.example", "/v1/", library);
        LibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();
        // The catalog is filled and finished updating before sign-in and before the resource is
        // added to read-later.
        catalog.startUpdatingLibrary();
        waitUntil(() -> !catalog.isUpdating(), WorkspaceJobsTest::idle);
        SignedInApp.arrange();
        // Adding must succeed for a resource the catalog now knows.
        assertTrue(ReadLaterHelper.INSTANCE.addToReadLater("LLS:TESTBOOK"));

        open(AppFeature.WORKSPACE);
        ScreenNavigator.get(main.get()).buildNavigation(new ReadLaterScreen()).go();
        assertTrue(texts().toString(), waitForText("A Book To Read Later"));
        assertFalse(texts().contains("Another Book"));
    }

    /**
     * Startup must start the update service, which, finding a newer version, posts a notification
     * whose intent offers the download.
     */
    @Test
    public void appStartFindsAnUpdateAndOffersItsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Publishes version code 2, named 1.1, on the stable channel.
        web = LoopbackWeb.start().route("updates.publisher.example", "/android/",
                new UpdateManifestService().publish("stable", app.getPackageName(), 2, "1.1"));
        Robolectric.buildActivity(ReaderStartupActivity.class).setup();
        idle();
        // Drains the queue of started services until the update service's intent turns up or the
        // queue is empty; null means it was never started.
        Intent service;
        do
            service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(UpdateService.class.getName()));
        assertNotNull("the update service was not started", service);
        // Starts the service by hand with the captured intent, passing flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check runs asynchronously, so the notification is polled for.
        waitUntil(() -> shadowOf(notifications).size() > 0, WorkspaceJobsTest::idle);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's pending intent must open the update activity.
        Intent update = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

        UpdateActivity offer = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // The update dialog is an androidx AlertDialog, so it is fetched through ShadowDialog, not
        // ShadowAlertDialog as in the layout test.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("1.1"));
        // Accepting the offer must start an activity whose data is the stable channel's download
        // page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(offer).getNextStartedActivity();
        assertEquals("https://updates.publisher.example/android/stable/", download.getDataString());
    }

    /**
     * With version code 1 published, the check must run once, record its run, and post no
     * notification.
     */
    @Test
    public void noUpdateIsOfferedWhenTheChannelHasNoNewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateManifestService updates = new UpdateManifestService().publish("stable", app.getPackageName(), 1, "1.0");
        web = LoopbackWeb.start().route("updates.publisher.example", "/android/", updates);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
                UpdateService.createServiceIntent(app, true)).create().startCommand(0, 1);
        SharedPreferences prefs = app.getSharedPreferences("autoUpdate", Context.MODE_PRIVATE);
        // The lastRun preference is the sign that the check finished, so the assertions wait for
        // it.
        waitUntil(() -> prefs.contains("lastRun"), WorkspaceJobsTest::idle);
        assertTrue(prefs.contains("lastRun"));
        // Exactly one request, for the stable manifest under the device's first supported ABI,
        // shows the manifest was fetched once.
        assertEquals(Collections.singletonList("/android/stable/" + Build.SUPPORTED_ABIS[0] + "/manifest.json"), updates.served());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Destroying the service ends it so it does not carry over into later tests.
        service.destroy();
    }

    /**
     * Ten taps on the version row in Help must enable developer tools, and their Reset History
     * option must clear the history submitted here.
     */
    @Test
    public void developerToolsUnlockedFromHelpResetHistory() throws Exception {
        SignedInApp.arrange();
        HistoryManager history = LogosServices.getHistoryManager(RuntimeEnvironment.getApplication());
        history.submitHistoryItemAsync(new ResourcePanelHistoryItem(
                "Genesis 1:1", "section-1", 1, NavigationSource.OTHER, "LLS:TESTBIBLE", "Gen 1:1", false, null, null));
        open(AppFeature.HELP);
        for (int i = 0; i < 10; i++)
            main.get().findViewById(R.id.version_group).performClick();
        assertTrue(DevelopmentToolsUtility.isEnabled(main.get()));
        // The item is submitted asynchronously, so the count is polled before exactly one entry is
        // asserted.
        waitUntil(() -> count(history.getTopLevelHistoryItems()) > 0, WorkspaceJobsTest::idle);
        assertEquals(1, count(history.getTopLevelHistoryItems()));

        // Delivers a new intent to the running activity to switch to the developer feature, the
        // same way open() picks a feature.
        main.newIntent(new Intent(main.get(), ReaderSuiteMainActivity.class).putExtra("NavigateToFeature", AppFeature.DEVELOPER.ordinal()));
        idle();
        ListView options = findFragment(main.get().getSupportFragmentManager(), DevelopmentToolsFragment.class).getView().findViewById(R.id.list);
        clickRow(options, "Reset History");
        idle();
        assertEquals(0, count(history.getTopLevelHistoryItems()));
    }

    /**
     * Runs after every test, including failed ones, so a started loopback server is always closed;
     * tests without one leave web null.
     */
    @After
    public void closeWeb() {
        if (web != null)
            web.close();
    }

    /**
     * True if any worksheet's first section settings contain the text; a worksheet with no
     * sections would throw IndexOutOfBoundsException.
     */
    private static boolean hasTextComparison() {
        for (Worksheet worksheet : WorkspaceManager.INSTANCE.getCurrentWorkspace().getWorksheets())
            if (worksheet.getSections().get(0).getSettings().contains("TextComparison"))
                return true;
        return false;
    }

    /**
     * Returns the settings string of the first section of the selected worksheet.
     */
    private static String selectedSettings() {
        Workspace workspace = WorkspaceManager.INSTANCE.getCurrentWorkspace();
        return workspace.getWorksheets().get(workspace.getSelectedIndex()).getSections().get(0).getSettings();
    }

    /**
     * Searches depth first for a TextView whose text equals the given text, then clicks the
     * nearest ancestor, or the view itself, that has a click listener, because a row container
     * rather than its label may own the listener.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The walk stops at the root, whose parent is not a View; if no view on the way has a
            // listener, the search goes on into children.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners())
                    return v.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Searches only rows currently laid out as children, clicks every row whose visible texts
     * contain the text, and does nothing if none match.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> rowTexts = new ArrayList<>();
            visibleTexts(row, rowTexts);
            if (rowTexts.contains(text))
                list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        }
    }

    /**
     * Closes the cursor even if reading the count throws.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the metadata map the stub library serves for one resource; fields the tests don't use
     * get empty strings or empty lists.
     */
    private static Map<String, Object> resource(String id, String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resourceId", id);
        m.put("version", "2024-01-01");
        m.put("titles", Collections.singletonList(Map.of("language", "en", "value", title)));
        m.put("abbreviatedTitles", Collections.singletonList(Map.of("language", "en", "value", title)));
        m.put("resourceType", "text.monograph");
        // The file name comes from the id with colons replaced, so LLS:TESTBOOK becomes
        // LLS_TESTBOOK.
        m.put("resourceFileUrl", "https://resources.logoscdn.com/files/2024-01-01/" + id.replace(":", "_") + ".lbxlls");
        m.put("languages", Collections.singletonList("en"));
        m.put("milestoneIndexes", Collections.emptyList());
        for (String empty : new String[] {"copyright", "extendedCopyright", "electronicPublicationDate", "publicationDate", "series", "metadataLanguage"})
            m.put(empty, "");
        for (String none : new String[] {"authors", "descriptions", "alternateIds", "publishers", "subjects", "traits", "supportedPlatforms", "communityTags"})
            m.put(none, Collections.emptyList());
        return m;
    }

    /**
     * Each call builds a new main activity, lets its startup work run, then delivers a new intent
     * naming the feature by enum ordinal, so enum order must match what the activity reads.
     */
    private void open(AppFeature feature) throws InterruptedException {
        main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), ReaderSuiteMainActivity.class)
                .putExtra("NavigateToFeature", feature.ordinal()));
        idle();
    }

    /**
     * Checks again after waiting and returns that result, so the caller's assertion reports the
     * outcome with the screen's texts as its message.
     */
    private boolean waitForText(String text) {
        waitUntil(() -> texts().contains(text), WorkspaceJobsTest::idle);
        return texts().contains(text);
    }

    /**
     * Runs queued main-looper tasks, sleeps 50 ms so background threads can post their results,
     * then advances the looper clock 500 ms so delayed tasks also run; it is static so lambdas can
     * pass it as WorkspaceJobsTest::idle.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Collects the visible texts of the whole main window; it requires open() to have been called
     * first.
     */
    private List<String> texts() {
        return visibleTexts(main.get().getWindow().getDecorView());
    }
}
