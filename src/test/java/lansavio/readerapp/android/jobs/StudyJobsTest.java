/*
 * Exercises the reader app's study features end to end under Robolectric against a loopback web
 * server. Each test fills a stub service with canned data, routes a host and path on that server
 * to it, opens the feature through the main activity or its own activity, and polls with waitUntil
 * until the screen or the stub shows the expected state. Resources reach the app only through the
 * shared library stub followed by updateCatalog, which must run before the screen that reads them
 * opens. The private helpers at the bottom share the controller field that openMain sets, so any
 * helper calling controller.get() needs openMain or openFeature to have run first.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Range;
import com.lansavio.logosinterop.LogosInterop;
import com.lansavio.mobileapi.models.TextRangeDto;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ViewMediaActivity;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.communitynotes.CommunityNotesToolDetailFragment;
import com.solvolio.commonlogos.communitynotes.CommunityNotesToolMasterFragment;
import com.solvolio.commonlogos.guides.PassageGuidePanelFragment;
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3Fragment;
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3ListAdapter;
import com.solvolio.commonlogos.library.resources.view.LibraryFragment;
import com.solvolio.commonlogos.reading.ReadingFragment;
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager;
import com.solvolio.commonlogos.reports.ReportsFragment;
import com.solvolio.commonlogos.resourcedisplay.InlineSearchPresenter;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayFragment;
import com.solvolio.commonlogos.search.SearchFragment;
import com.solvolio.commonlogos.search.whichresources.WhichResourcesFragment;
import com.solvolio.commonlogos.visualcopy.view.MediaItemFragment;
import com.solvolio.commonlogos.visualcopy.view.MediaListAdapter;
import com.solvolio.commonlogos.visualcopy.view.MediaListFragment;
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaItemPresenter;
import com.solvolio.commonlogos.wordlookup.view.WordLookupFragment;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.LogosResourceTextRange;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.web.ResourceServicesSoapClient;
import com.solvolio.navigation.InlineSearchAppCommand;
import com.solvolio.navigation.PassageGuideAppCommand;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.StandardWorkState;
import com.solvolio.workspace.model.WorkspaceManager;
import com.solvolio.navigation.TextComparisonAppCommand;
import com.solvolio.referencescanner.view.ReferenceScannerFragment;
import com.solvolio.referencescanner.view.ReferenceScannerResultFragment;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import lansavio.readerapp.android.AppProcessRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lansavio.readerapp.android.SignedInApp;
import stubs.server.AccountGroupsService;
import stubs.server.BibleComparisonService;
import stubs.server.CompanySiteService;
import stubs.server.GuideService;
import stubs.server.InlineSearchService;
import stubs.server.LibraryReportsService;
import stubs.server.LibrarySearchService;
import stubs.server.LibraryWebService;
import stubs.server.LoopbackWeb;
import stubs.server.PlacesMapService;
import stubs.server.ReferenceScannerService;
import stubs.server.ResourceServicesSoapService;
import stubs.server.VisualCopyMediaService;
import stubs.server.WordLookupWebService;
@RunWith(AppProcessRunner.class)
public class StudyJobsTest {
    /**
     * Started before and closed after every test; each test registers its own routes, and where a
     * broad path such as /v1/ shares a host with narrower ones, the narrower routes are chained
     * first.
     */
    private LoopbackWeb web;
    /**
     * Holds the resource metadata that updateCatalog loads into the app's catalog; JUnit builds a
     * new test instance per method, so resources added in one test are not in the next.
     */
    private final LibraryWebService library = new LibraryWebService();
    /**
     * Null until openMain runs; openFeature, lookUpWord and the tests that await on
     * controller.get() all depend on it being set.
     */
    private ActivityController<ReaderSuiteMainActivity> controller;

    @Before
    public void startWeb() throws Exception {
        // Runs before each test so the routes registered in the test body land on a running
        // server.
        web = LoopbackWeb.start();
    }

    @After
    public void stopWeb() {
        // Runs after each test, even a failed one, so the server never outlives its test.
        web.close();
    }

    @Test
    public void searchShowsTheServiceResultsForTheQuery() throws Exception {
        // Only the Genesis 1:1 hit lacks the word world in its text, so an answer filtered on the
        // query q=world leaves it out while keeping the other two, which the assertions on titles
        // check.
        LibrarySearchService search = new LibrarySearchService()
                .add("LLS:ESV", "English Standard Version", "ESV", "John 3:16", "bible.64.3.16", "For God so loved the world, that he gave his only Son")
                .add("LLS:ESV", "English Standard Version", "ESV", "Genesis 1:1", "bible.1.1.1", "In the beginning, God created the heavens and the earth.")
                .add("LLS:SERMONS", "Collected Sermons", "Sermons", "On grace", null, "The world is loved by grace alone");
        // Both the plain and the fuzzy search paths go to the same stub, so whichever one the
        // fragment calls returns the same three hits.
        web.route("libapi.publisher.example", "/v1/search", search).route("libapi.publisher.example", "/v1/fuzzysearch", search);
        SearchFragment fragment = (SearchFragment) openFeature(AppFeature.SEARCH, SearchFragment.class);

        EditText query = fragment.requireView().findViewById(R.id.search_text);
        query.setText("world");
        // Submits the query the way the keyboard's done key would, which is what starts the
        // search.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ExpandableListView results = fragment.requireView().findViewById(R.id.search_results);
        // The sermon hit is the last one the stub holds, so waiting for its row means the answer
        // has been bound before the assertions read the rows again.
        waitUntil(() -> childTitles(results).contains("On grace"));

        List<String> titles = childTitles(results);
        assertTrue(titles.toString(), titles.contains("John 3:16"));
        assertTrue(titles.toString(), !titles.contains("Genesis 1:1"));
        // Checks that the typed text reached the service as the q parameter, not only that the
        // rows happened to match.
        assertTrue(search.queries().toString(), search.queries().stream().anyMatch(q -> q.contains("q=world")));
    }

    @Test
    public void selectAResourceOpensTheResourcePicker() throws Exception {
        SearchFragment search = (SearchFragment) openFeature(AppFeature.SEARCH, SearchFragment.class);
        search.requireView().findViewById(R.id.which_resources).performClick();
        // The click shows the picker fragment asynchronously, so await polls the activity's
        // fragments until one of this kind is added.
        WhichResourcesFragment which = (WhichResourcesFragment) await(controller.get(), WhichResourcesFragment.class);
        ExpandableListView options = which.requireView().findViewById(R.id.expandable_list);
        String select = RuntimeEnvironment.getApplication().getString(R.string.search_select_resource);
        // The options list fills after the fragment loads, so the test polls until a row with the
        // select-a-resource text exists; row rebuilds the views on each call.
        waitUntil(() -> row(options, select) != null);

        row(options, select).performClick();
        // Lets the main looper run the fragment transaction posted by the click, so
        // findFragmentByTag can see the picker.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment picker = controller.get().getSupportFragmentManager().findFragmentByTag("SearchResourcePicker");
        // The message passed is the picker found, so a null or wrong fragment shows up in the
        // failure text.
        assertTrue(String.valueOf(picker), picker instanceof LibraryFragment && picker.isAdded());
    }

    @Test
    public void inlineSearchAsksTheServiceForTheHitsInTheOpenResource() throws Exception {
        // The resource is registered as a media collection with a versioned file address, which
        // the reading panel needs before it can open the resource for the search.
        library.addResource(media("LLS:SERMONS", "Collected Sermons"), null);
        InlineSearchService inline = new InlineSearchService()
                .resource("LLS:SERMONS", "Grace upon grace.\n\nThe world is loved by grace alone.", "paragraph", "sentence");
        // The /v1/mobile/ route is listed before the broader /v1/ route on the same host, so
        // inline search requests go to the inline stub and catalog requests to the library.
        web.route("libapi.publisher.example", "/v1/mobile/", inline).route("libapi.publisher.example", "/v1/", library)
                .route("www.solvolio.com", "/", new CompanySiteService());
        updateCatalog();
        ReaderSuiteMainActivity main = openMain();

        ParametersDictionary section = new ParametersDictionary();
        // The empty key carries the section's kind, Resource, with the resource id and the query
        // the command saves.
        section.put("", "Resource");
        section.put("Id", "LLS:SERMONS");
        section.put("InlineSearchQuery", "grace");
        // The saved command becomes a worksheet, which makes the main activity open a resource
        // panel that runs the inline search on its own.
        WorkspaceManager.INSTANCE.addWorksheet(new InlineSearchAppCommand(section).save().toString(), true);
        InlineSearchPresenter presenter = ((ResourcePanelDisplayFragment) await(main, ResourcePanelDisplayFragment.class)).getInlineSearchPresenter();
        // The presenter's results stay null until the service has answered, so a non-null list
        // marks the end of the request.
        waitUntil(() -> presenter.getInlineSearchResults() != null);

        JsonNode asked = inline.searches().get(0);
        // Four fields of the request are joined with | into one string, so a failing assertion
        // shows all of them at once; the kind basic and the paragraph contextualization come from
        // the app, not from the test.
        assertEquals("grace|basic|2024-01-01T00:00:00Z|paragraph", asked.path("query").asText() + "|" + asked.path("kind").asText()
                + "|" + asked.path("resourceVersion").asText() + "|" + asked.path("contextualizationKind").asText());
        // Three hits in two paragraphs; showing them at their places in the text is the native engine's work, absent here.
        List<TextRangeDto> contexts = presenter.getInlineSearchResults();
        assertEquals(3, contexts.size());
        // The second paragraph begins at character 19: Grace upon grace. is 17 characters and two
        // newlines follow, so the third context, the hit in that paragraph, is expected to start
        // there.
        assertEquals(Integer.valueOf(19), contexts.get(2).getIndexedOffset());
    }

    @Test
    public void wordLookupAsksTheServiceForTheSelectedWordInTheOpenResource() throws Exception {
        WordLookupWebService lookup = new WordLookupWebService()
                .word("LLS:ESV", "loved", 11, 5, "lemma.g.agapao", "Lemma", "agapao", "Gloss", "to love", "Morph", "verb", "language", "en");
        // Counted before the lookup so the wait below ends only on a toast shown after it, not one
        // left from an earlier step.
        int toasts = ShadowToast.shownToastCount();

        // Looks up loved in the resource the stub holds a word for, at offset 11 with length 5,
        // the same place lookUpWord selects.
        WordLookupFragment fragment = lookUpWord("LLS:ESV", "loved", lookup);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);

        // The service is asked for the panel's resource at the selection's start. The engine stand-in resolves no
        // article or indexed offset, so the saved selection doesn't load back into a range (WordDataFactory) and the
        // position goes empty; nor does it map the answered word's indexed offset to a range
        // (WordLookupService.matchResponseTextRange), so the word is dropped and, with no range to build words from,
        // the fragment shows the no-data message and closes.
        assertEquals(List.of("LLS:ESV|"), lookup.lookups());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.word_lookup_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(!fragment.isAdded());
    }

    @Test
    public void aWordTheServiceHasNothingForShowsTheNoDataMessage() throws Exception {
        WordLookupWebService lookup = new WordLookupWebService().word("LLS:ESV", "loved", 11, 5, "lemma.g.agapao");
        int toasts = ShadowToast.shownToastCount();

        // The stub holds a word only in LLS:ESV, while the lookup is made in LLS:SERMONS.
        WordLookupFragment fragment = lookUpWord("LLS:SERMONS", "grace", lookup);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);

        // The service holds no words of this resource and answers 404: the lookup finds nothing.
        assertEquals(List.of("LLS:SERMONS|"), lookup.lookups());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.word_lookup_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(!fragment.isAdded());
    }

    @Test
    public void passageGuideShowsTheArticlesOnThePassage() throws Exception {
        // Two of the three articles are on book 64, chapter 3, verse 16; the Genesis commentary is
        // on book 1, so it must not appear for the passage key opened below.
        GuideService guides = new GuideService()
                .article("Commentaries", "Commentary on John", "The love of God (3:16-21)", 64, 3, 16, 21)
                .article("Commentaries", "Commentary on Genesis", "Creation (1:1-2:3)", 1, 1, 1, 31)
                .article("Cross References", "Cross References", "Romans 5:8", 64, 3, 16, 16);
        web.route("libapi.publisher.example", "/v1/guide/", guides).route("www.solvolio.com", "/", new CompanySiteService());
        ReaderSuiteMainActivity main = openMain();

        // Runs the navigation command directly, as a tap on a reference would, and the main
        // activity opens the guide panel for it.
        new PassageGuideAppCommand("bible.64.3.16").execute();
        Fragment guide = await(main, PassageGuidePanelFragment.class);
        WebView page = find(guide.requireView(), WebView.class);
        // The guide writes its HTML with loadDataWithBaseURL, so the shadow's record of that call
        // marks when the page has been built.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Commentary on John: The love of God (3:16-21)") && html.contains("Romans 5:8"));
        // Checks that the Genesis article, which shares its section with the John commentary, was
        // filtered out by passage rather than by section.
        assertTrue(html, !html.contains("Commentary on Genesis"));
    }

    @Test
    public void textComparisonShowsHowTheBiblesDifferAtTheReference() throws Exception {
        RecyclerView list = openTextComparisonAtJohn316(new BibleComparisonService()
                .verse("bible.64.3.16", "LLS:KJV", "For God so loved the world")
                .verse("bible.64.3.16", "LLS:LEB", "For in this way God loved the world"));
        // The adapter is set and filled only after the comparison answer arrives, so both are
        // polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        assertTrue(texts(list.getAdapter(), list).contains("John 3:16"));
        // in this way is in the LEB verse only, so finding it beside the KJV wording shows both
        // Bibles were merged into the first row.
        String shown = ((TextComparison3ListAdapter) list.getAdapter()).getItem(0).getRichText();
        assertTrue(shown, shown.contains("For God so loved the world") && shown.contains("in this way"));
    }

    @Test
    public void textComparisonFetchesThePageBelowOnceWhenTheTopIsReachedWhileItLoads() throws Exception {
        BibleComparisonService comparison = new BibleComparisonService();
        // Serves verses 16 to 30 of the chapter, 15 in all, in both Bibles, which is more than the
        // first page of ten rows.
        for (int verse = 16; verse <= 30; verse++)
            comparison.verse("bible.64.3." + verse, "LLS:KJV", "Verse " + verse).verse("bible.64.3." + verse, "LLS:LEB", "The verse " + verse);
        RecyclerView list = openTextComparisonAtJohn316(comparison);
        // The first page holds ten rows, verses 16 to 25, which the test waits for before binding.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // The last row asks for the page below, the first row then asks for the page above while it loads, and the
        // last row asks again before the page below has come.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is reused for every bind because only the bind's paging side effects matter
        // here, not what the holder shows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(9));
        adapter.bindViewHolder(holder, 9);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 9);
        // The expected 15 is the first ten rows plus verses 26 to 30 from the page below; the stub
        // holds nothing before verse 16, so the page above adds no rows.
        waitUntil(() -> adapter.getItemCount() >= 15);
        // Gives a second of wall time after the count reaches 15, so a second fetch of the page
        // below would have landed and raised the count before the assertion.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);

        assertEquals(15, adapter.getItemCount());
    }

    @Test
    public void textComparisonSaysSoWhenTheCatalogHoldsNoneOfTheCollectionsBibles() throws Exception {
        RecyclerView list = openTextComparisonAtJohn316(new BibleComparisonService()
                .verse("bible.64.3.16", "LLS:KJV", "For God so loved the world"));
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Waits a second after the first rows appear so the first load has fully ended before the
        // preferences change and the fragment reloads.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);

        // Top Bibles holds the first ten preferred Bibles; ten the catalog does not hold push out the KJV and LEB.
        for (int i = 0; i < 10; i++)
            LogosServices.getKeyLinkManager(RuntimeEnvironment.getApplication()).setPreferredBibleResourceId("LLS:ABSENT" + i);
        TextView message = ((View) list.getParent()).findViewById(R.id.error_message);
        String noBibles = RuntimeEnvironment.getApplication().getString(R.string.text_comparison_no_bibles_in_collection);
        // The wait also ends on a new toast so that a different outcome fails on the assertion
        // below instead of waiting out the poll.
        int toasts = ShadowToast.shownToastCount();
        ((TextComparison3Fragment) FragmentManager.findFragment(list)).reload();
        waitUntil(() -> message.getText().toString().equals(noBibles) || ShadowToast.shownToastCount() > toasts);

        assertEquals(noBibles, message.getText().toString());
    }

    @Test
    public void communityNotesListsTheJoinedGroupsAndOpensAGroupsNotes() throws Exception {
        // The stub gives Zeta Church first, Alpha Study second and a third group whose role is
        // None; the expected list drops that group and puts Alpha Study first.
        web.route("accountsapi.publisher.example", "/v1/", new AccountGroupsService()
                .group(1, "zeta-church", "Zeta Church", "Our church", "Member", false)
                .group(2, "alpha-study", "Alpha Study", "Tuesday study", "Admin", true)
                .group(3, "open-forum", "Open Forum", "Anyone", "None", false));
        CommunityNotesToolMasterFragment master = (CommunityNotesToolMasterFragment) openFeature(AppFeature.COMMUNITY_NOTES, CommunityNotesToolMasterFragment.class);
        ListView groups = find(master.requireView(), ListView.class);
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getCount(); i++)
            names.add(((TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.group_name)).getText().toString());
        assertEquals(List.of("Alpha Study", "Zeta Church"), names);

        // Clicks row 0, which after the ordering above is Alpha Study, so the detail page should
        // be that group's notes.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Fragment detail = await(controller.get(), CommunityNotesToolDetailFragment.class);
        WebView notes = find(detail.requireView(), WebView.class);
        // Waits for the notes page itself rather than any earlier URL the WebView may have loaded.
        waitUntil(() -> String.valueOf(shadowOf(notes).getLastLoadedUrl()).startsWith("https://embed.platform.example/"));
        // The group's slug alpha-study, not its display name, forms the path of the notes page.
        assertEquals("https://embed.platform.example/v1/alpha-study/notes?view=partial", shadowOf(notes).getLastLoadedUrl());
    }

    @Test
    public void factbookAnswersTheReportPagesRequestFromTheReportsService() throws Exception {
        // Moses has Mosheh as a further name; the request below asks by that name, so the answer
        // must come from the entry it belongs to.
        LibraryReportsService reports = new LibraryReportsService()
                .entry("person.Moses", "Moses", "Leader of Israel out of Egypt", "Mosheh")
                .entry("place.Egypt", "Egypt", "Land of the Nile");
        web.route("libraryreportsapi.platform.example", "/v1/", reports);
        ReportsFragment factbook = (ReportsFragment) openFeature(AppFeature.FACTBOOK, ReportsFragment.class);
        WebView page = find(factbook.requireView(), WebView.class);
        // The factbook page is loaded from the app's bundled assets, not from the reports service.
        assertEquals("file:///android_asset/webcomponents/reports/index.html", shadowOf(page).getLastLoadedUrl());

        // The reports page's script runs in the WebView, which Robolectric has not: the test posts its request.
        LogosInterop interop = (LogosInterop) shadowOf(page).getJavascriptInterface("LogosInterop");
        // The outer JSON is the interop message with id r1; its data field is itself a JSON
        // string, hence the doubled escapes, holding the key text Mosheh and one heading section.
        interop.postMessage("{\"id\":\"r1\",\"kind\":\"request\",\"name\":\"logos.library-reports.api.generate\","
                + "\"data\":\"{\\\"key\\\":{\\\"text\\\":\\\"Mosheh\\\"},\\\"sections\\\":[{\\\"kind\\\":\\\"heading\\\"}]}\"}");
        // The app answers through evaluateJavascript with a handleResponse call, so the shadow's
        // last evaluated script is polled for it.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("handleResponse"));

        String answer = shadowOf(page).getLastEvaluatedJavascript();
        // The answer carries the request id r1 so the page can match it to its request, plus the
        // entry's name and description.
        assertTrue(answer, answer.contains("r1") && answer.contains("Moses") && answer.contains("Leader of Israel out of Egypt"));
    }

    @Test
    public void visualCopyListsTheImagesForTheTypedTopic() throws Exception {
        VisualCopyMediaService media = new VisualCopyMediaService()
                .item("m1", "Hope rises", "quote", null, "hope")
                .item("m2", "Sunrise over water", "quote", null, "morning")
                .item("m3", "For God so loved the world", "reference", "bible.64.3.16", "love");
        web.route("mediaapi.publisher.example", "/v1/", media);
        MediaListFragment list = (MediaListFragment) openFeature(AppFeature.VISUAL_COPY, MediaListFragment.class);
        RecyclerView recycler = list.requireView().findViewById(R.id.recycler);
        // With no query typed, all three items are listed before the search narrows them.
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);

        ((EditText) list.requireView().findViewById(R.id.search_bar)).setText("hope");
        // Moves the main looper's clock on by 1.6 seconds so that any search the bar posts with a
        // delay after typing gets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitUntil(() -> recycler.getAdapter().getItemCount() == 1);

        assertEquals("Hope rises", ((MediaListAdapter) recycler.getAdapter()).getItems().get(0).getTitle());
        // Only the last request is checked, as earlier requests were made before the query was
        // typed.
        assertTrue(media.requests().toString(), media.requests().get(media.requests().size() - 1).contains("\"query\":\"hope\""));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // an image takes taps when its preview (400 pixels wide) fits the screen's width
    public void anImageOpensReadyToEdit() throws Exception {
        web.route("mediaapi.publisher.example", "/v1/", new VisualCopyMediaService().item("m1", "Hope rises", "quote", null, "hope"));
        MediaListFragment list = (MediaListFragment) openFeature(AppFeature.VISUAL_COPY, MediaListFragment.class);
        RecyclerView recycler = list.requireView().findViewById(R.id.recycler);
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1);

        // The item is bound into a holder made by hand so its image view can be clicked without a
        // laid-out list.
        RecyclerView.ViewHolder first = recycler.getAdapter().createViewHolder(recycler, recycler.getAdapter().getItemViewType(0));
        recycler.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.item_image).performClick();
        MediaItemFragment item = (MediaItemFragment) await(controller.get(), MediaItemFragment.class);
        // Nothing on the screen but the progress bar tells that its loading has ended: the test waits for the
        // screen's presenter to finish its coroutines.
        Field presenter = MediaItemFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Job loading = JobKt.getJob(((MediaItemPresenter) presenter.get(item)).getCoroutineContext());
        // A Job lists only children that are still running, so an empty list means the item's
        // loading coroutines have finished.
        waitUntil(() -> !loading.getChildren().iterator().hasNext());

        // The item has no set of layouts (no set id): it is shown as it is, and the progress bar, which holds
        // back taps on the image, is gone.
        assertEquals("progress bar visibility", View.GONE, item.requireView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void mediaViewerShowsThePlaceMapFromThePlacesService() throws Exception {
        // A 40 by 30 image filled with blue is encoded as PNG, which is lossless, so the pixel
        // read back must be exactly blue.
        Bitmap drawn = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
        PlacesMapService places = new PlacesMapService().map("JerusalemMap", "Jerusalem in the First Century", "(c) Maps", 40, 30, png.toByteArray());
        // The map is looked up through a media resource the catalog must hold, hence the library
        // route and updateCatalog.
        library.addResource(media("LLS:FSB", "Faithlife Study Bible Media"), null);
        web.route("libapi.publisher.example", "/v1/places/", places).route("libapi.publisher.example", "/v1/metadata/map/", places)
                .route("libapi.publisher.example", "/v1/", library);
        updateCatalog();
        SignedInApp.arrange();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewMediaActivity.class)
                .putExtra("LogosUri", "logos4:Place;id=Jerusalem;map=JerusalemMap");
        ViewMediaActivity viewer = Robolectric.buildActivity(ViewMediaActivity.class, intent).setup().get();
        ImageView map = viewer.findViewById(R.id.media_view);
        waitUntil(() -> map.getDrawable() instanceof BitmapDrawable);

        Bitmap shown = ((BitmapDrawable) map.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // A blue pixel at 5,5 and the width of 40 show the shown image is the one the stub served,
        // not a placeholder.
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
        assertTrue(places.requests().toString(), places.requests().contains("/v1/places/Jerusalem/JerusalemMap"));
    }

    @Test
    public void referenceScannerListsTheReferencesOnThePhotographedPage() throws Exception {
        ReferenceScannerService scanner = new ReferenceScannerService().page("We read John 3:16 and then Rom 5:8 in the study.");
        web.route("libapi.publisher.example", "/v1/ocr/", scanner);
        // The scanner fragment needs the camera permission granted before it opens its preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network so the app's connectivity check finds a network when
        // it sends the photo.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReferenceScannerFragment camera = (ReferenceScannerFragment) openFeature(AppFeature.REFERENCE_SCANNER, ReferenceScannerFragment.class);

        // The camera's preview frame is what the scan button photographs; Robolectric has no camera, so the frame is blank.
        TextureView preview = camera.requireView().findViewById(R.id.imagePreview);
        // Gives the preview a surface and a 320 by 240 size so the scan button has a frame to
        // capture.
        preview.setSurfaceTexture(new SurfaceTexture(false));
        preview.layout(0, 0, 320, 240);
        camera.requireView().findViewById(R.id.scanButton).performClick();
        ReferenceScannerResultFragment result = (ReferenceScannerResultFragment) await(controller.get(), ReferenceScannerResultFragment.class);

        // 2 is the count of references in the served page text: John 3:16 and Rom 5:8.
        waitUntil(() -> "2".contentEquals(((TextView) result.requireView().findViewById(R.id.passagesCount)).getText()));
        // Exactly one photo reached the service, so a single press sends one capture.
        assertEquals(1, scanner.photoSizes().size());
    }

    @Test
    public void reportTypoSendsTheCorrectionToTheResourceService() throws Exception {
        ResourceServicesSoapService soap = new ResourceServicesSoapService();
        web.route("legacyservices.example", "/services/ResourceServices.asmx", soap);

        // The selection is padded with spaces; the service should receive it trimmed, as the
        // OriginalText assertion checks.
        String thanks = reportTypo("  In the beginnning  ", "In the beginning");
        // The toast is read right after the click, so the wait for the stub's record is what shows
        // the report was actually sent.
        waitUntil(() -> !soap.typoReports().isEmpty());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report_typo_submitted), thanks);
        List<Map<String, String>> reports = soap.typoReports();
        assertEquals(1, reports.size());
        assertEquals("LLS:ESV", reports.get(0).get("ResourceID"));
        assertEquals("In the beginnning", reports.get(0).get("OriginalText"));
        assertEquals("In the beginning", reports.get(0).get("CorrectedText"));
        // The position and resource id come from reportTypo's fixed arguments, not from the
        // selection.
        assertEquals("bible.1.1.1", reports.get(0).get("Position"));
    }

    @Test
    public void aReportTheServiceRefusesIsKeptAndSentLater() throws Exception {
        ResourceServicesSoapService soap = new ResourceServicesSoapService();
        web.route("legacyservices.example", "/services/ResourceServices.asmx", soap);
        // While down, the stub refuses reports, so the client must fall back to saving the report.
        soap.setDown(true);
        // The client keeps reports it could not send under the key TypoReports in preferences of
        // the same name.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("TypoReports", Context.MODE_PRIVATE);

        reportTypo("teh", "the");
        // Saving happens off the main thread, so the test polls for the key rather than checking
        // once.
        waitUntil(() -> saved.contains("TypoReports"));
        assertTrue(soap.typoReports().isEmpty());

        soap.setDown(false);
        // Retries the saved reports now that the service accepts them; the key disappears once the
        // report is sent.
        ResourceServicesSoapClient.trySendSavedTypoReportsAsync();
        waitUntil(() -> !saved.contains("TypoReports"));
        assertEquals(1, soap.typoReports().size());
        assertEquals("the", soap.typoReports().get(0).get("CorrectedText"));
    }

    @Test
    public void aSegmentStillQueuedWhenTheReaderClosesIsReportedAsRead() throws Exception {
        SignedInApp.arrange();
        ITrackedSegmentFilter filter = LogosServices.getResourceViewTrackingManager(RuntimeEnvironment.getApplication())
                .getFilterForResource("LLS:TRACKED", "2024-01-01T00:00:00Z", Range.closed(0, 1000), new Handler(Looper.getMainLooper()));
        // Marks the first half, positions 0 to 500, as read, which puts that segment in the queue.
        filter.markSegmentAsRead(new TrackedSegmentInfo(0, 500));
        // The timer fires while the segment is still newer than the delay, so it stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both the real clock and Robolectric's clock are moved on by 1.1 seconds, so by either
        // clock the queued segment is more than a second old when the filter closes.
        Thread.sleep(1100);
        SystemClock.sleep(1100);
        // Closing the filter is what must report the still-queued segment as read.
        filter.close();
        waitUntil(() -> ReadingProgressManager.getInstance().isReadingProgress("LLS:TRACKED"));
    }

    /** Opens the text comparison at John 3:16 over the KJV (preferred) and the LEB, as served by comparison; returns its list. */
    private RecyclerView openTextComparisonAtJohn316(BibleComparisonService comparison) throws Exception {
        // Both Bibles are added to the library so the catalog holds them; the KJV is then made the
        // preferred Bible, which the comparison starts from.
        library.addResource(bible("LLS:LEB", "Lexham English Bible"), null);
        library.addResource(bible("LLS:KJV", "King James Version"), null);
        web.route("libapi.publisher.example", "/v1/", library)
                .route("biblecomparisonapi.platform.example", "/v1/", comparison)
                .route("www.solvolio.com", "/", new CompanySiteService());
        updateCatalog();
        SignedInApp.arrange();
        // Set after SignedInApp.arrange, which comes first so the preference is not lost when the
        // signed-in state is arranged.
        LogosServices.getKeyLinkManager(RuntimeEnvironment.getApplication()).setPreferredBibleResourceId("LLS:KJV");
        ReaderSuiteMainActivity main = openMain();
        new TextComparisonAppCommand("bible.64.3.16").execute();
        TextComparison3Fragment fragment = (TextComparison3Fragment) await(main, TextComparison3Fragment.class);
        return fragment.requireView().findViewById(R.id.comparisons);
    }

    /** Reports a typo as the reader's selection menu does, through the app's dialog; returns the toast shown. */
    private static String reportTypo(String selection, String correction) {
        SignedInApp.arrange();
        // A bare activity is enough to host the dialog the report manager shows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LogosServices.getReportTypoManager(RuntimeEnvironment.getApplication())
                .reportTypo(activity, selection, "bible.1.1.1", "LLS:ESV", "2024-01-01");
        // Runs the posted work that shows the dialog, so getLatestDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.corrected_text)).setText(correction);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the resource from the library in a reading panel and shows the word lookup for a word of it as the panel's
     * selection does (its text, range and rich text to the reading fragment); the engine stand-in has no regions, so
     * the range is made in the open resource.
     */
    private WordLookupFragment lookUpWord(String resourceId, String word, WordLookupWebService lookup) throws Exception {
        // The title is the id after its first four characters, so LLS:ESV becomes ESV; an id
        // shorter than four characters throws.
        Map<String, Object> resource = bible(resourceId, resourceId.substring(4));
        // Replaces the plain file address with the versioned one, without which the resource panel
        // cannot open the resource.
        resource.put("resourceFileUrl", versionedFileUrl(resourceId));
        library.addResource(resource, null);
        web.route("libapi.publisher.example", "/v1/wordLookup/", lookup).route("libapi.publisher.example", "/v1/", library)
                .route("www.solvolio.com", "/", new CompanySiteService());
        updateCatalog();
        ((LibraryFragment) openFeature(AppFeature.LIBRARY, LibraryFragment.class)).handleResourceSelected(resourceId, false);
        ResourcePanelDisplayFragment panel = (ResourcePanelDisplayFragment) await(controller.get(), ResourcePanelDisplayFragment.class);
        // The panel display is created once the resource opens, so its resource can be read only
        // after this wait.
        waitUntil(() -> panel.getPanelDisplay() != null);
        LogosResource open = (LogosResource) panel.getPanelDisplay().getResource();
        // Selects from offset 11 to 11 plus the word's length in article 0; for loved that is 11
        // to 16, the offset and length the lookup stub is given.
        ResourceTextRange selection = new LogosResourceTextRange(new LogosResourcePosition(open, 0, 11), new LogosResourcePosition(open, 0, 11 + word.length()));
        ReadingFragment reading = (ReadingFragment) find(controller.get().getSupportFragmentManager(), ReadingFragment.class);
        // Returns what showWordLookupOverlay returns, cast to the lookup fragment the tests then
        // check is closed.
        return (WordLookupFragment) reading.showWordLookupOverlay(word, selection, selection.getRichTextContent(new StandardWorkState()));
    }

    private void updateCatalog() throws InterruptedException {
        LibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();
        // Starts an update against the library route, and polls until it ends so the added
        // resources are in the catalog before any screen reads it.
        catalog.startUpdatingLibrary();
        waitUntil(() -> !catalog.isUpdating());
    }

    private static Map<String, Object> media(String id, String title) {
        // Builds on the Bible metadata and overwrites only the resource type and the file address.
        Map<String, Object> m = bible(id, title);
        m.put("resourceType", "media.collection");
        m.put("resourceFileUrl", versionedFileUrl(id));
        return m;
    }

    /** A resource file address that names the resource's version, as the app needs to open it. */
    private static String versionedFileUrl(String id) {
        // For LLS:ESV the path holds LLS_ESV, then the version with colons written as underscores,
        // then ESV.lbxlls.
        return "https://resources.logoscdn.com/" + id.replace(":", "_") + "/2024-01-01T00_00_00Z/" + id.substring(4) + ".lbxlls";
    }

    private static Map<String, Object> bible(String id, String title) {
        // A LinkedHashMap keeps the fields in insertion order when the stub serves them.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resourceId", id);
        m.put("version", "2024-01-01T00:00:00Z");
        m.put("titles", Collections.singletonList(Map.of("language", "en", "value", title)));
        m.put("abbreviatedTitles", Collections.singletonList(Map.of("language", "en", "value", id.substring(4))));
        m.put("resourceType", "text.monograph.bible");
        m.put("resourceFileUrl", "https://resources.logoscdn.com/files/" + id.replace(":", "_") + ".lbxlls");
        m.put("languages", Collections.singletonList("en"));
        m.put("milestoneIndexes", Collections.singletonList(Map.of("dataType", "bible", "priority", 1)));
        // The remaining text fields are present with empty strings and the list fields with empty
        // lists, so every field the map names is given a value.
        for (String empty : new String[]{"copyright", "extendedCopyright", "electronicPublicationDate", "publicationDate", "series", "metadataLanguage"})
            m.put(empty, "");
        for (String none : new String[]{"authors", "descriptions", "alternateIds", "publishers", "subjects", "traits", "supportedPlatforms", "communityTags"})
            m.put(none, Collections.emptyList());
        return m;
    }

    /**
     * Binds each item into a newly created holder and collects every text in it, so rows the
     * RecyclerView has not laid out are still read.
     */
    private static String texts(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView parent) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts(holder.itemView, text);
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        // A view is checked both as a TextView and as a ViewGroup, so a view that is both gives
        // its own text and its children's; each text ends with the separator " | ".
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), text);
    }

    private ReaderSuiteMainActivity openMain() {
        SignedInApp.arrange();
        // Robolectric creates, starts and resumes the activity, and the controller is kept for
        // later intents and fragment lookups.
        controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        // Runs work the activity posted while starting, so its first fragments are in place before
        // a test navigates.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Fragment openFeature(AppFeature feature, Class<? extends Fragment> kind) throws Exception {
        ReaderSuiteMainActivity main = openMain();
        // Delivers the feature ordinal as a new intent to the running activity, which then opens
        // that feature's fragment.
        controller.newIntent(new Intent().putExtra("NavigateToFeature", feature.ordinal()));
        return await(main, kind);
    }

    private static Fragment await(ReaderSuiteMainActivity main, Class<? extends Fragment> kind) throws Exception {
        // A lambda can only capture effectively final locals, so the one-slot array carries the
        // fragment found inside the condition out to the return.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> (found[0] = find(main.getSupportFragmentManager(), kind)) != null);
        return found[0];
    }

    /**
     * Searches depth first through added fragments in getFragments order, returning the first
     * added instance of the kind; a fragment that is not added is skipped along with its children.
     */
    private static Fragment find(FragmentManager manager, Class<? extends Fragment> kind) {
        for (Fragment fragment : manager.getFragments()) {
            if (kind.isInstance(fragment) && fragment.isAdded())
                return fragment;
            Fragment inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), kind) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /**
     * Checks the view itself before its children, so the first match in pre-order wins; a view
     * that is not a ViewGroup has no children to search.
     */
    private static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view))
            return kind.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The row of the which-resources list, as the list shows it, whose text is the one given. */
    private static View row(ExpandableListView list, String text) {
        // A null adapter stops both loops, so the result is null until the list has an adapter.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Passing null as the convert view makes the adapter build a fresh row each time,
                // which may differ from the row on screen.
                View row = adapter.getChildView(g, c, false, null, list);
                if (JobScreens.withText(row, text) != null)
                    return row;
            }
        return null;
    }

    private static List<String> childTitles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                TextView title = row.findViewById(R.id.search_title);
                // Only visible titles are kept, so rows whose title view is hidden or missing add
                // nothing to the list.
                if (title != null && title.getVisibility() == View.VISIBLE)
                    titles.add(title.getText().toString());
            }
        return titles;
    }
}
