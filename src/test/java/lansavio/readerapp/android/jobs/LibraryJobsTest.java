/*
 * Tests the library jobs against a LibraryWebService served over LoopbackWeb: listing and
 * filtering, catalog updates, downloading and removing a resource, opening resources and
 * references, the Bible-text-only switch, courses and devotionals. Each test fills the service
 * with resource maps built by resource and runs updateCatalog so the app's catalog pulls them in.
 * Most then sign in and open the main activity before checking the catalog, installed files or
 * on-screen texts. Background work is driven by three helpers: inBackground runs a blocking call
 * on its own thread while idling, runStartedServices hands queued intents to a
 * ResourceDownloadService built directly, and waitUntil polls until the expected state is reached.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.findFragment;
import static lansavio.readerapp.android.jobs.JobScreens.visibleTexts;
import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvolio.commonlogos.BibleTextOnlyPreferenceActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.DeleteMarkedResourcesTask;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.devotions.DevotionItem;
import com.solvolio.commonlogos.devotions.DevotionItemManager;
import com.solvolio.commonlogos.library.resources.view.CoursesFragment;
import com.solvolio.commonlogos.library.resources.view.LibraryFragment;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelFragment;
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadService;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.DownloadState;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.workspace.model.WorkspaceManager;

import lansavio.readerapp.android.AppProcessRunner;
import lansavio.readerapp.android.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.LibraryWebService;
import stubs.server.LoopbackWeb;

@RunWith(AppProcessRunner.class)
public class LibraryJobsTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets a fresh service. That one
     * service answers both the catalog host and the file host and records the requests it
     * receives.
     */
    private final LibraryWebService library = new LibraryWebService();
    private LoopbackWeb web;

    @Before
    public void startWeb() {
        // Both routes are set up before each test, so every catalog update and file download in
        // the test reaches the service.
        web = LoopbackWeb.start()
                .route("libapi.publisher.example", "/v1/", library)
                .route("resources.logoscdn.com", "/", library);
    }

    @After
    public void stopWeb() {
        web.close();
    }

    @Test
    public void libraryListsAndFiltersCatalogRows() throws Exception {
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        library.addResource(resource("LLS:MATTCOMM", "Commentary on Matthew", "text.monograph.commentary.bible", "bible"), null);
        updateCatalog();
        SignedInApp.arrange();

        ReaderSuiteMainActivity main = open(AppFeature.LIBRARY);
        LibraryFragment libraryFragment = findFragment(main.getSupportFragmentManager(), LibraryFragment.class);
        View view = libraryFragment.getView();
        TextView count = view.findViewById(R.id.resource_count);
        // Both rows are counted before filtering. Typing "Matthew" narrows the list to one row,
        // but the filtering happens asynchronously, so the test waits for the count to change.
        assertEquals("2", count.getText().toString());
        ((TextView) view.findViewById(R.id.library_list_filter)).setText("Matthew");
        waitUntil(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
        List<String> texts = visibleTexts(view);
        assertTrue(texts.toString(), texts.contains("Commentary on Matthew"));
        assertFalse(texts.toString(), texts.contains("English Standard Version"));
    }

    @Test
    public void catalogUpdateFollowsTheServiceTitles() throws Exception {
        Map<String, Object> esv = resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible");
        library.addResource(esv, null);
        library.addResource(resource("LLS:MATTCOMM", "Commentary on Matthew", "text.monograph.commentary.bible", "bible"), null);
        updateCatalog();
        // Before the second update, the commentary is removed and the ESV map gets a new version
        // and title. The map is the service's own object, so changing it changes what the next
        // update receives.
        library.removeResource("LLS:MATTCOMM");
        esv.put("version", "2024-02-01");
        esv.put("titles", Collections.singletonList(text("English Standard Version 2024")));
        updateCatalog();
        ResourceFieldSet fields = new ResourceFieldSet(ResourceField.TITLE, ResourceField.VERSION);
        assertEquals("English Standard Version 2024", CommonLogosServices.getLibraryCatalog().getResourceInfo("LLS:ESV", fields).getTitle());
        assertNull(CommonLogosServices.getLibraryCatalog().getResourceInfo("LLS:MATTCOMM", fields));
        // The requests are cleared so that only the third update is counted. With nothing changed
        // on the service, that update should send nothing but the single titles request.
        library.requests().clear();
        updateCatalog();
        assertEquals(Collections.singletonList("GET /v1/resourceTitles.json"), library.requests());
    }

    @Test
    public void resourceDownloadsInstallsAndIsRemoved() throws Exception {
        // The service serves these bytes as the resource file, and the installed file must match
        // them byte for byte.
        byte[] file = "resource file bytes".getBytes(StandardCharsets.UTF_8);
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), file);
        updateCatalog();
        SignedInApp.arrange();
        Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();

        // download blocks, so it runs on its own thread. The service is built directly because
        // Robolectric does not start services on its own. runStartedServices always returns true,
        // so the wait really ends on the download state.
        inBackground(() -> ResourceAndBaggageDownloader.INSTANCE.download("LLS:ESV"));
        ServiceController<ResourceDownloadService> service = Robolectric.buildService(ResourceDownloadService.class).create();
        waitUntil(() -> runStartedServices(service) && state("LLS:ESV") == DownloadState.LOCAL);
        assertEquals(DownloadState.LOCAL, state("LLS:ESV"));
        // The installed version must equal the version in the resource map.
        assertEquals("2024-01-01", ResourceManager.getInstance().getInstalledResourceVersion("LLS:ESV"));
        // The file name is the resource id with its colon replaced by an underscore, the same name
        // used in resourceFileUrl.
        Path installed = installedFile("LLS_ESV.lbxlls");
        assertTrue(Arrays.equals(file, Files.readAllBytes(installed)));

        inBackground(() -> ResourceAndBaggageDownloader.INSTANCE.cancelAndRemoveDownload("LLS:ESV", false));
        // Right after cancelAndRemoveDownload, the resource is already REMOTE but its file is
        // still on disk. Running DeleteMarkedResourcesTask through execute().get() blocks until
        // the file has been deleted.
        assertEquals(DownloadState.REMOTE, state("LLS:ESV"));
        new DeleteMarkedResourcesTask().execute().get();
        assertFalse(Files.exists(installed));
        assertNull(ResourceManager.getInstance().getInstalledResourceVersion("LLS:ESV"));
    }

    @Test
    public void failedDownloadLeavesTheResourceRemote() throws Exception {
        // No file bytes are given for this resource. The test waits until the file request has
        // been seen and the state is back to REMOTE, and checks that nothing was installed.
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        updateCatalog();
        SignedInApp.arrange();
        Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        inBackground(() -> ResourceAndBaggageDownloader.INSTANCE.download("LLS:ESV"));
        ServiceController<ResourceDownloadService> service = Robolectric.buildService(ResourceDownloadService.class).create();
        waitUntil(() -> runStartedServices(service) && library.requests().contains("GET /files/2024-01-01/LLS_ESV.lbxlls")
                && state("LLS:ESV") == DownloadState.REMOTE);
        assertTrue(library.requests().contains("GET /files/2024-01-01/LLS_ESV.lbxlls"));
        assertEquals(DownloadState.REMOTE, state("LLS:ESV"));
        assertNull(ResourceManager.getInstance().getInstalledResourceVersion("LLS:ESV"));
    }

    @Test
    public void catalogUpdateSkipsAnInstalledResourceWhoseFileUrlHasNoVersion() throws Exception {
        // Signed out: a signed-in update begins with a licence refresh, which the stand-in refuses,
        // and stops before it looks at the installed resources.
        Map<String, Object> esv = resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible");
        // Unlike the download-failure test, file bytes are given here, so the first download
        // installs the resource.
        library.addResource(esv, "resource file bytes".getBytes(StandardCharsets.UTF_8));
        updateCatalog();
        inBackground(() -> ResourceAndBaggageDownloader.INSTANCE.download("LLS:ESV"));
        ServiceController<ResourceDownloadService> service = Robolectric.buildService(ResourceDownloadService.class).create();
        waitUntil(() -> runStartedServices(service) && state("LLS:ESV") == DownloadState.LOCAL);

        // The second update offers a newer version whose file URL has no version segment. The
        // catalog takes the new URL, but the installed resource stays LOCAL at the version from
        // the first download.
        esv.put("version", "2024-02-01");
        esv.put("resourceFileUrl", "https://resources.logoscdn.com/files/LLS_ESV.lbxlls");
        updateCatalog();
        ResourceFieldSet fields = new ResourceFieldSet(ResourceField.RESOURCE_FILE_URL, ResourceField.DOWNLOAD_STATE);
        assertEquals("https://resources.logoscdn.com/files/LLS_ESV.lbxlls",
                CommonLogosServices.getLibraryCatalog().getResourceInfo("LLS:ESV", fields).getResourceFileUri().toString());
        assertEquals(DownloadState.LOCAL, state("LLS:ESV"));
        assertEquals("2024-01-01", ResourceManager.getInstance().getInstalledResourceVersion("LLS:ESV"));
    }

    @Test
    public void libraryRowOpensTheResourceInAReadingPanel() throws Exception {
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        updateCatalog();
        SignedInApp.arrange();
        ReaderSuiteMainActivity main = open(AppFeature.LIBRARY);
        // Selects the resource through the fragment's handler rather than by clicking a row.
        findFragment(main.getSupportFragmentManager(), LibraryFragment.class).handleResourceSelected("LLS:ESV", false);
        idle();
        ResourcePanelFragment panel = findFragment(main.getSupportFragmentManager(), ResourcePanelFragment.class);
        assertNotNull(panel);
        // The panel's parent fragment carries the worksheet section id. Parsing that section's
        // settings string with ParametersDictionary shows which resource it opened.
        String sectionId = panel.getParentFragment().requireArguments().getString("WorksheetSectionId");
        String settings = WorkspaceManager.INSTANCE.getWorksheetSectionForId(sectionId).getSettings();
        assertEquals("LLS:ESV", new ParametersDictionary(settings).get("Id"));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("English Standard Version"));
    }

    @Test
    public void referenceUriOpensTheBibleAtTheReference() throws Exception {
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        updateCatalog();
        SignedInApp.arrange();
        IDataTypeReference john316 = LogosServices.getDataTypeManager(RuntimeEnvironment.getApplication()).tryLoadReference("bible.64.3.16");
        ActivityController<ReaderSuiteMainActivity> controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        // Sends a view intent with a resource URI to the already-running activity, as opening a
        // link would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, LogosUriUtility.createLogosResUri("LLS:ESV", john316)));
        idle();
        ResourcePanelFragment panel = findFragment(controller.get().getSupportFragmentManager(), ResourcePanelFragment.class);
        String sectionId = panel.getParentFragment().requireArguments().getString("WorksheetSectionId");
        ParametersDictionary settings = new ParametersDictionary(WorkspaceManager.INSTANCE.getWorksheetSectionForId(sectionId).getSettings());
        assertEquals("LLS:ESV", settings.get("Id"));
        assertEquals(john316.saveToString(), settings.get("Reference"));
    }

    @Test
    public void bibleTextOnlySwitchIsStoredForTheResource() throws Exception {
        SignedInApp.arrange();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BibleTextOnlyPreferenceActivity.class)
                .putExtra("ResourceId", "LLS:ESV");
        BibleTextOnlyPreferenceActivity settings = Robolectric.buildActivity(BibleTextOnlyPreferenceActivity.class, intent).setup().get();
        idle();
        // The filter object is fetched once before the click and read again afterwards. The
        // LLS:NIV check shows that only the named resource was switched on.
        UserVisualFilter filter = VisualFilterManager.getInstance().getBibleTextOnlyUserVisualFilter();
        assertFalse(filter.isEnabledForResource("LLS:ESV"));
        CompoundButton masterSwitch = settings.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_switch);
        masterSwitch.performClick();
        idle();
        assertTrue(filter.isEnabledForResource("LLS:ESV"));
        assertFalse(filter.isEnabledForResource("LLS:NIV"));
        // A new activity built with the same intent must read the stored setting, so its switch
        // starts checked.
        settings = Robolectric.buildActivity(BibleTextOnlyPreferenceActivity.class, intent).setup().get();
        assertTrue(((CompoundButton) settings.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_switch)).isChecked());
    }

    @Test
    public void coursesListOnlyCourseware() throws Exception {
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        // No data types are passed, so the courseware entry has an empty milestone list.
        library.addResource(resource("LLS:BI101", "Introduction to the Bible Course", "text.monograph.courseware"), null);
        updateCatalog();
        SignedInApp.arrange();
        assertTrue(CommonLogosServices.getLibraryCatalog().hasCourseWare());
        ReaderSuiteMainActivity main = open(AppFeature.COURSES);
        View view = findFragment(main.getSupportFragmentManager(), CoursesFragment.class).getView();
        TextView count = view.findViewById(R.id.resource_count);
        waitUntil(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
        List<String> texts = visibleTexts(view);
        assertTrue(texts.toString(), texts.contains("Introduction to the Bible Course"));
        assertFalse(texts.toString(), texts.contains("English Standard Version"));
    }

    @Test
    public void calendarDevotionalInTheCatalogBecomesADevotionItem() throws Exception {
        library.addResource(resource("LLS:ESV", "English Standard Version", "text.monograph.bible", "bible"), null);
        // The second resource has the calendar-devotional type and the dayofyear data type. The
        // assert below expects it to be the only devotion item, with the ESV left out.
        library.addResource(resource("LLS:MORNEVE", "Morning and Evening", "lbx.calendar-devotional", "dayofyear"), null);
        updateCatalog();
        SignedInApp.arrange();
        Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        DevotionItemManager devotions = DevotionItemManager.getInstance();
        // The devotion items are filled in by background work after the activity is set up.
        waitUntil(() -> !devotions.getDisplayableDevotionItems().isEmpty());
        List<String> items = new ArrayList<>();
        for (DevotionItem item : devotions.getDisplayableDevotionItems())
            items.add(item.getItemId() + " " + item.getTitle());
        assertEquals(Collections.singletonList("LLS:MORNEVE Morning and Evening"), items);
    }

    /**
     * Asks for the download-state field only. An unknown resource would make the chained
     * getDownloadState throw a NullPointerException.
     */
    private static DownloadState state(String resourceId) {
        return CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.DOWNLOAD_STATE)).getDownloadState();
    }

    private static Path installedFile(String name) throws Exception {
        // Walks the install directory recursively and returns the first path with this file name,
        // throwing AssertionError if none is found. try-with-resources closes the directory
        // stream.
        try (java.util.stream.Stream<Path> files = Files.walk(DirectoryUtility.getResourceInstallDirectory().toPath())) {
            return files.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElseThrow(AssertionError::new);
        }
    }

    /**
     * Drains every queued started-service intent and passes those aimed at the download service to
     * startCommand, each with flags 0 and startId 1. It always returns true, so it can lead a &&
     * chain inside waitUntil.
     */
    private static boolean runStartedServices(ServiceController<ResourceDownloadService> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ResourceDownloadService.class.getName()))
                service.withIntent(intent).startCommand(0, 1);
        return true;
    }

    private static void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // The main looper keeps idling while the thread runs, so any work the call posts to the
        // main thread gets done. An exception thrown on that thread does not reach the test.
        while (thread.isAlive())
            idle();
    }

    private void updateCatalog() throws InterruptedException {
        LibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();
        catalog.startUpdatingLibrary();
        // Polls until the catalog no longer reports that it is updating.
        waitUntil(() -> !catalog.isUpdating());
    }

    /**
     * Builds one resource entry for the service. The version is fixed, the file URL uses the id
     * with its colon replaced by an underscore, and the abbreviated title is the title's first
     * word; for example, "LLS:ESV" gives LLS_ESV.lbxlls and the abbreviation "English". Each data
     * type becomes one milestone index with priority 1. The remaining fields are empty strings or
     * empty lists.
     */
    private static Map<String, Object> resource(String id, String title, String type, String... dataTypes) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resourceId", id);
        m.put("version", "2024-01-01");
        m.put("titles", Collections.singletonList(text(title)));
        m.put("abbreviatedTitles", Collections.singletonList(text(title.split(" ")[0])));
        m.put("resourceType", type);
        m.put("resourceFileUrl", "https://resources.logoscdn.com/files/2024-01-01/" + id.replace(":", "_") + ".lbxlls");
        m.put("languages", Collections.singletonList("en"));
        List<Map<String, Object>> milestones = new ArrayList<>();
        for (String dataType : dataTypes) {
            Map<String, Object> milestone = new LinkedHashMap<>();
            milestone.put("dataType", dataType);
            milestone.put("priority", 1);
            milestones.add(milestone);
        }
        m.put("milestoneIndexes", milestones);
        for (String empty : Arrays.asList("copyright", "extendedCopyright", "electronicPublicationDate", "publicationDate",
                "series", "metadataLanguage"))
            m.put(empty, "");
        for (String none : Arrays.asList("authors", "descriptions", "alternateIds", "publishers", "subjects", "traits",
                "supportedPlatforms", "communityTags"))
            m.put(none, Collections.emptyList());
        return m;
    }

    /**
     * One text entry, always in English.
     */
    private static Map<String, Object> text(String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("language", "en");
        m.put("value", value);
        return m;
    }

    /**
     * Starts the activity as usual and idles, then delivers a second intent carrying the feature's
     * ordinal, as if the app were reopened. The activity returned is the same one the controller
     * built.
     */
    private static ReaderSuiteMainActivity open(AppFeature feature) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderSuiteMainActivity.class)
                .putExtra("NavigateToFeature", feature.ordinal());
        ActivityController<ReaderSuiteMainActivity> controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        controller.newIntent(intent);
        idle();
        return controller.get();
    }

    /**
     * Ten rounds of idle plus a 50 ms sleep, about half a second, which is half of HomeJobsTest's
     * idle.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
