/*
 * Robolectric tests that drive the reader app's prayers, reading-plan, reading-reminder and
 * verse-of-the-day features end to end, with the app's HTTP calls answered by in-process services
 * routed through a LoopbackWeb server. Most tests first set up a signed-in app with
 * SignedInApp.arrange, then build the main activity and steer it either by delivering an intent
 * whose "NavigateToFeature" extra holds an AppFeature ordinal or by showing a dialog fragment
 * directly. Work that finishes on other threads is polled for with waitUntil, while idle runs the
 * main looper's due tasks so posted UI work is done before assertions. The web field is shared
 * between the tests, readingPlanService and closeWeb, which shuts the server after each test.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.findFragment;
import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static lansavio.readerapp.android.jobs.JobScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingReminderPreferenceActivity;
import com.solvolio.commonlogos.ReadingReminderReceiver;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.homepage.domain.HomepageCard;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard;
import com.solvolio.commonlogos.homepage.domain.factory.CardFactoryManager;
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient;
import com.solvolio.commonlogos.library.reading.view.readingtab.ReadingPlansFragment;
import com.solvolio.commonlogos.prayers.view.ErrorFragment;
import com.solvolio.commonlogos.prayers.view.PrayersMainFragment;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment;
import com.solvolio.commonlogos.readingplan.model.SharingGroup;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanResult;
import com.solvolio.commonlogos.readingplan.view.newplan.SharingFragment;
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanFragment;
import com.solvolio.digitallibrary.ReadingPlanManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.utility.DateUtility;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lansavio.readerapp.android.AppProcessRunner;
import lansavio.readerapp.android.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoopbackWeb;
import stubs.server.ReadingPlanWebService;
import stubs.server.VotdWebService;

@RunWith(AppProcessRunner.class)
public class PlansJobsTest {
    /**
     * Stays null in tests that make no HTTP calls, which is why closeWeb checks it; a test that
     * closes the server itself sets it back to null so it is not closed a second time.
     */
    private LoopbackWeb web;

    @After
    public void closeWeb() {
        if (web != null)
            web.close();
    }

    // The prayer lists come from the .NET host (XamarinApi "PrayersApi"), which has only a refusing stand-in here.
    @Test
    public void prayersScreenAsksThePrayersHostAndShowsItsRefusal() throws Exception {
        SignedInApp.arrange();
        // The activity is built only after arrange, so it starts in the signed-in state.
        ActivityController<ReaderSuiteMainActivity> controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        ReaderSuiteMainActivity main = controller.get();
        // Lets the activity's startup work finish before the navigation intent arrives.
        idle();
        // newIntent hands the extra to the running activity rather than starting a new one; the
        // feature travels as its ordinal.
        controller.newIntent(new Intent(main, ReaderSuiteMainActivity.class).putExtra("NavigateToFeature", AppFeature.PRAYERS.ordinal()));
        // The error fragment shows up asynchronously, so the test polls for it before looking
        // inside the prayers screen's own child fragments.
        waitUntil(() -> findFragment(main.getSupportFragmentManager(), ErrorFragment.class) != null);
        PrayersMainFragment prayers = findFragment(main.getSupportFragmentManager(), PrayersMainFragment.class);
        assertNotNull("the prayers screen did not open", prayers);
        ErrorFragment error = findFragment(prayers.getChildFragmentManager(), ErrorFragment.class);
        assertNotNull("the prayers screen shows no error", error);
        assertEquals(main.getString(R.string.error), error.getToolbar().getTitle().toString());
        boolean asked = false;
        // Counts as asked if any entry logged under this tag carries an exception whose message
        // names the prayer-lists call. String.valueOf turns a null message into the text "null",
        // so contains does not throw, and |= keeps one match from being undone by later entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrayerListsPresenter"))
            asked |= item.throwable != null && String.valueOf(item.throwable.getMessage()).contains("PrayersApi.getPrayerLists");
        assertTrue("the prayer lists were not asked of the PrayersApi host", asked);
    }

    // Reading the plan's sessions needs the resource opened by the native engine, so the overview is checked up to its screen.
    @Test
    public void readingTabListsAPlanAndOpensItsOverview() throws Exception {
        // One service answers both the template route and the default-plan route.
        ReadingPlanWebService plans = readingPlanService();
        ReadingPlanTemplate template = new ReadingPlanTemplate();
        template.title = "John in three days";
        // The id is whatever addTemplate returns, so the template object and the service refer to
        // the same entry.
        template.templateId = plans.addTemplate(template.title, "John", threeDaysOfJohn());
        SignedInApp.arrange();
        ActivityController<ReaderSuiteMainActivity> controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        ReaderSuiteMainActivity main = controller.get();
        idle();
        // Registers the resource in the catalog after startup, so getResourceInfo below can find
        // it with its id, title and type fields.
        SignedInApp.catalogHolds("LLS:JOHNSTUDY", "A Study of John", "text.monograph");
        // The plan is created through the client, without the UI: a daily plan with no chosen
        // weekdays starting today, so it already exists when the reading tab opens.
        IReadingPlanDocument plan = new ReadingPlanClient().createReadingPlan(
                CommonLogosServices.getLibraryCatalog().getResourceInfo("LLS:JOHNSTUDY", new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE, ResourceField.TYPE)),
                template, "John at my pace", ReadingPlanFrequencyMode.EveryDay, ReadingPlanFrequencyDays.noDays(), DateUtility.getToday());

        controller.newIntent(new Intent(main, ReaderSuiteMainActivity.class).putExtra("NavigateToFeature", AppFeature.READING_PLANS.ordinal()));
        View screen = main.getWindow().getDecorView();
        // Waits for both the name and "0%", as the row's text can appear in separate steps.
        waitUntil(() -> withText(screen, "John at my pace") != null && withText(screen, "0%") != null);
        assertNotNull(findFragment(main.getSupportFragmentManager(), ReadingPlansFragment.class));
        View row = withText(main.getWindow().getDecorView(), "John at my pace");
        assertNotNull("the plan is not listed", row);
        // Climbs from the text view to the nearest ancestor with a click listener, taken as the
        // plan's row, so the "0%" check and the menu lookup are confined to this plan.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        assertNotNull(withText(row, "0%"));

        row.findViewById(R.id.kebab_menu).performClick();
        // The kebab button opens a ListPopupWindow; the shadow hands back the most recently
        // created one.
        ListPopupWindow actions = ShadowListPopupWindow.getLatestListPopupWindow();
        // Runs pending UI work so the popup's list has its items before item 0 is read and
        // clicked.
        idle();
        assertEquals(main.getString(R.string.reading_plan_show_overview), actions.getListView().getAdapter().getItem(0).toString());
        actions.getListView().performItemClick(actions.getListView().getChildAt(0), 0, 0);
        waitUntil(() -> findFragment(main.getSupportFragmentManager(), ReadingPlanFragment.class) != null);
        ReadingPlanFragment overview = findFragment(main.getSupportFragmentManager(), ReadingPlanFragment.class);
        assertNotNull("the plan overview did not open", overview);
        // The overview is expected to receive the created plan's id under "ReadingPlanId".
        assertEquals(plan.getReadingPlanId(), overview.requireArguments().getString("ReadingPlanId"));
    }

    @Test
    public void startsAReadingPlanFromATemplate() throws Exception {
        ReadingPlanWebService plans = readingPlanService();
        String templateId = plans.addTemplate("Gospel of John in 3 days", "John", threeDaysOfJohn());
        ReaderSuiteMainActivity main = signedInMainHoldingTheLexhamBible();
        // The first argument is the fragment-result key, matching the listener registered below,
        // and the resource and template ids select what the plan is built from.
        NewReadingPlanFragment dialog = NewReadingPlanFragment.newInstance("PlansTest", "Reading Tool", "LLS:LEB", templateId);
        // A one-element array lets the listener lambda store the bundle it receives.
        Bundle[] result = new Bundle[1];
        // Registered with the activity as lifecycle owner before the dialog is shown, so a result
        // sent at any point afterwards reaches it.
        main.getSupportFragmentManager().setFragmentResultListener("PlansTest", main, (key, bundle) -> result[0] = bundle);
        assertTrue(dialog.showOrWarn(main.getSupportFragmentManager(), "NewReadingPlanCreator"));
        // Polls until the dialog's view, its toolbar and menu item 200 all exist and the item is
        // enabled; before that the view or the item can be missing.
        waitUntil(() -> {
            Toolbar shown = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.toolbar);
            return shown != null && shown.getMenu().findItem(200) != null && shown.getMenu().findItem(200).isEnabled();
        });
        Toolbar toolbar = dialog.getView().findViewById(R.id.toolbar);
        assertNotNull(withText(dialog.getView(), "Gospel of John in 3 days"));
        assertTrue("the start button stays disabled", toolbar.getMenu().findItem(200).isEnabled());
        // Fires the item's action as a tap would; the outcome arrives through the fragment-result
        // listener.
        toolbar.getMenu().performIdentifierAction(200, 0);
        waitUntil(() -> result[0] != null);

        // The bundle is decoded with the fragment's companion helper; the ternary avoids passing a
        // null bundle if the wait ran out.
        NewReadingPlanResult created = result[0] == null ? null : NewReadingPlanFragment.Companion.getResult(result[0]);
        assertNotNull("no plan was handed back", created);
        assertEquals("LLS:LEB", created.getResourceId());
        assertEquals("Gospel of John in 3 days", created.getReadingPlanTitle());
        ReadingPlanManager manager = CommonLogosServices.getReadingPlanManager();
        assertTrue(manager.getReadingPlans().containsKey(created.getReadingPlanId()));
        List<SessionInfo> sessions = manager.getSessions(created.getReadingPlanId());
        // Three sessions match the three entries of threeDaysOfJohn; index 1 is its second day,
        // with reading "John 8-14".
        assertEquals(3, sessions.size());
        assertEquals("Day 2", sessions.get(1).title);
        assertEquals("John 8-14", sessions.get(1).readings.get(0).reference);
        assertEquals(3, manager.getReadingPlanSummary(created.getReadingPlanId()).totalSessionCount);
    }

    @Test
    public void readingAloneChosenInTheSharingDialogIsHandedBack() throws Exception {
        SignedInApp.arrange();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        // The dialog starts with group 5 selected, so a null group id in the result can only come
        // from choosing to read alone.
        SharingFragment dialog = SharingFragment.newInstance(new SharingGroup(5, "Youth group"), "SharingTest");
        Bundle[] result = new Bundle[1];
        main.getSupportFragmentManager().setFragmentResultListener("SharingTest", main, (key, bundle) -> result[0] = bundle);
        dialog.show(main.getSupportFragmentManager(), "SharingEditor");
        // Waits until the view exists and the dialog is resumed, so the clicks below reach live
        // views.
        waitUntil(() -> dialog.getView() != null && dialog.isResumed());
        dialog.getView().findViewById(R.id.read_by_myself).performClick();
        Toolbar toolbar = dialog.getView().findViewById(R.id.toolbar);
        // Taps every ImageButton in the toolbar, which takes in its navigation button, to close
        // the dialog and send the choice.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        idle();

        assertNotNull("no sharing choice was handed back", result[0]);
        assertNull(SharingFragment.Companion.getSharingGroup(result[0]).getGroupId());
    }

    @Test
    public void aPlanTheLibraryCannotGenerateIsReportedAndNotStarted() throws Exception {
        ReadingPlanWebService templates = new ReadingPlanWebService();
        String templateId = templates.addTemplate("Gospel of John in 3 days", "John", threeDaysOfJohn());
        web = LoopbackWeb.start();
        web.route("readingplansapi.publisher.example", "/v3/templates", templates);
        // The default-plan route gets a fresh service with no templates, while the template route
        // has one, so the template can be read but no plan can be generated from it.
        web.route("libapi.publisher.example", "/v1/defaultReadingPlan/", new ReadingPlanWebService());
        ReaderSuiteMainActivity main = signedInMainHoldingTheLexhamBible();
        NewReadingPlanFragment dialog = NewReadingPlanFragment.newInstance("PlansTest", "Reading Tool", "LLS:LEB", templateId);
        assertTrue(dialog.showOrWarn(main.getSupportFragmentManager(), "NewReadingPlanCreator"));
        String expected = main.getString(R.string.reading_plan_generation_error);
        // Success is judged by the most recent toast text, which the shadow records.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // The failure must not leave a partly created plan behind.
        assertTrue(CommonLogosServices.getReadingPlanManager().getReadingPlans().isEmpty());
    }

    @Test
    public void readingReminderSwitchSchedulesTheAlarmThatNotifies() {
        SignedInApp.arrange();
        Context app = RuntimeEnvironment.getApplication();
        ReadingReminderPreferenceActivity settings = Robolectric.buildActivity(ReadingReminderPreferenceActivity.class).setup().get();
        idle();
        SwitchCompat master = settings.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_switch);
        // The switch sits in the action bar's custom view; one click turns reminders on.
        master.performClick();
        idle();
        // The reminder setting is stored as JSON text under "READING_REMINDER"; the test only
        // looks for the enabled flag inside it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("READING_REMINDER", "").contains("\"isEnabled\":true"));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no reminder alarm", alarm);
        // The alarm must be set for a future time.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's PendingIntent is expected to target the reminder receiver, and its saved
        // intent is reused below to fire the reminder by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReadingReminderReceiver.class.getName(), fired.getComponent().getClassName());
        // Cancelling the first alarm means the final getNextScheduledAlarm check passes only if
        // onReceive schedules a new one.
        alarmManager.cancel(alarm.operation);

        new ReadingReminderReceiver().onReceive(app, fired);
        // The notification is looked up under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull("no reminder notification", shown);
        assertEquals(app.getString(R.string.reading_reminder_message), shadowOf(shown).getContentText().toString());
        // Tapping the notification is expected to open the READ feature via the same
        // "NavigateToFeature" extra; -1 is returned when the extra is missing.
        assertEquals(AppFeature.READ.ordinal(), shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("NavigateToFeature", -1));
        assertNotNull("the next reminder was not scheduled", alarms.getNextScheduledAlarm());
    }

    @Test
    public void verseOfTheDayCardShowsTheDaysVerseFromTheVotdService() {
        VotdWebService votd = new VotdWebService();
        String today = DateUtility.toDayString(DateUtility.getToday());
        String id = votd.publish(today, "en", "bible.43.3.16", "John 3:16", "For God so loved the world");
        // Two widescreen sizes and one fullscreen image are offered; the expected URL below is the
        // 1280x720 widescreen one, so the card takes neither the larger widescreen image nor the
        // fullscreen one.
        votd.addImage(id, "widescreen", 4000, 2250, "http://reader.example/verseoftheday/4000.jpg");
        votd.addImage(id, "widescreen", 1280, 720, "http://reader.example/verseoftheday/1280.jpg");
        votd.addImage(id, "fullscreen", 1080, 1920, "http://reader.example/verseoftheday/1080.jpg");
        web = LoopbackWeb.start();
        web.route("votdapi.publisher.example", "/v1/verses", votd);
        SignedInApp.arrange();

        // Cards are requested straight from the factory, without any screen, and exactly one
        // verse-of-the-day card is expected.
        List<HomepageCard> cards = new CardFactoryManager().getCards(HomepageCardKind.VERSE_OF_THE_DAY);
        assertEquals(1, cards.size());
        VerseOfTheDayHomepageCard card = (VerseOfTheDayHomepageCard) cards.get(0);
        assertEquals("John 3:16", card.getTitle());
        assertEquals("http://reader.example/verseoftheday/1280.jpg", card.getImageUrl());
    }

    @Test
    public void aLanguageWithoutAVerseGetsTheEnglishOneWhichIsKeptForTheDay() {
        // The verse is published only for "en", so a German default locale has nothing in its own
        // language.
        Locale.setDefault(Locale.GERMANY);
        VotdWebService votd = new VotdWebService();
        String id = votd.publish(DateUtility.toDayString(DateUtility.getToday()), "en", "bible.19.23.1", "Psalm 23:1", "The Lord is my shepherd");
        votd.addImage(id, "widescreen", 1280, 720, "http://reader.example/verseoftheday/1280.jpg");
        web = LoopbackWeb.start();
        web.route("votdapi.publisher.example", "/v1/verses", votd);
        SignedInApp.arrange();

        assertEquals("Psalm 23:1", new CardFactoryManager().getCards(HomepageCardKind.VERSE_OF_THE_DAY).get(0).getTitle());
        // After the server is gone, the second request can only get the title from what the first
        // request kept.
        web.close();
        web = null;
        assertEquals("Psalm 23:1", new CardFactoryManager().getCards(HomepageCardKind.VERSE_OF_THE_DAY).get(0).getTitle());
    }

    /**
     * Starts the server and routes both the template lookup and the default-plan lookup to one
     * service, which the caller fills with templates.
     */
    private ReadingPlanWebService readingPlanService() {
        ReadingPlanWebService plans = new ReadingPlanWebService();
        web = LoopbackWeb.start();
        web.route("readingplansapi.publisher.example", "/v3/templates", plans);
        web.route("libapi.publisher.example", "/v1/defaultReadingPlan/", plans);
        return plans;
    }

    /**
     * Each inner list is a session title followed by its reading reference, giving three sessions.
     */
    private static List<List<String>> threeDaysOfJohn() {
        return Arrays.asList(Arrays.asList("Day 1", "John 1-7"), Arrays.asList("Day 2", "John 8-14"), Arrays.asList("Day 3", "John 15-21"));
    }

    /**
     * Returns a signed-in main activity whose catalog holds "LLS:LEB" as a Bible-type resource;
     * the catalog entry is added only after startup has been idled.
     */
    private static ReaderSuiteMainActivity signedInMainHoldingTheLexhamBible() throws Exception {
        SignedInApp.arrange();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        SignedInApp.catalogHolds("LLS:LEB", "Lexham English Bible", "text.monograph.bible");
        return main;
    }

    /**
     * Runs the main looper's tasks that are due now; it does not move the looper's clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
