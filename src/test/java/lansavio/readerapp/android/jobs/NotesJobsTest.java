/*
 * Robolectric tests, run under AppProcessRunner, for the documents, clippings, passage list,
 * highlight, notebook and note screens of the reader app. Most tests arrange a signed-in app, then
 * call open, which builds the main activity, stores its controller in the main field, and can send
 * an intent to switch to one feature. The other helpers read that field: they walk the window's
 * view tree for texts, toolbars, menu titles and clickable rows, and walk nested fragment managers
 * to find screens. Some tests reach into notes storage through NoteDao to set up data or read
 * results.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.visibleTexts;
import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeDto;
import com.lansavio.notesapi.v1.models.NoteDto;
import com.lansavio.notesapi.v1.models.NoteHighlight;
import com.lansavio.notesapi.v1.models.NoteStyleDto;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.clippings.ClippingEditorFragment;
import com.solvolio.commonlogos.resourcedisplay.ResourceNoteEditHelper;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment;
import com.solvolio.commonlogos.view.LogosRichTextView;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.documents.contracts.highlighting.HighlightingManager;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.notes.model.NoteDao;
import com.solvolio.notes.view.HighlightStyleFragment;
import com.solvolio.notes.view.MainNotesFragment;
import com.solvolio.notes.view.NoteFragment;
import com.solvolio.notes.view.NotesCategoriesFragment;
import com.solvolio.notes.view.NotesScreenType;
import com.solvolio.richtext.OnRichTextLinkClickedListener;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.workspace.DocumentsScreen;
import com.solvolio.workspace.model.Workspace;
import com.solvolio.workspace.model.WorkspaceManager;

import lansavio.readerapp.android.AppProcessRunner;
import lansavio.readerapp.android.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class NotesJobsTest {
    /**
     * Set by open or directly by a test; texts, fragments, toolbarWith and openNote read it, so
     * one of those must run first.
     */
    private ActivityController<ReaderSuiteMainActivity> main;

    @Test
    public void documentsListTheUsersDocumentsAndOfferANewOne() throws Exception {
        SignedInApp.arrange();
        open(null);
        // Creates a reading plan document, so the documents list has one entry to show.
        CommonLogosServices.getDocumentManager().createOrUpdateDocument(ReadingPlanDocument.getDocumentKind(), "gospels-30", "Gospels in 30 days", null);
        ScreenNavigator.get(main.get()).buildNavigation(new DocumentsScreen()).go();
        assertTrue(texts().toString(), waitForText("Gospels in 30 days"));
        // Finds the first shown toolbar with an item titled with the document_add string.
        Toolbar toolbar = toolbarWith(main.get().getWindow().getDecorView(), R.string.document_add);
        MenuItem create = null;
        // Among items that have a submenu, the last one wins, and its first entry is taken as the
        // create item.
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).hasSubMenu())
                create = toolbar.getMenu().getItem(i).getSubMenu().getItem(0);
        assertEquals("New Reading Plan", String.valueOf(create.getTitle()));
        // Triggers the create item as if the user had picked it.
        toolbar.getMenu().performIdentifierAction(create.getItemId(), 0);
        idle();
        Fragment dialog = null;
        // Takes the last NewReadingPlanFragment in the flattened fragment list.
        for (Fragment fragment : fragments())
            if (fragment instanceof NewReadingPlanFragment)
                dialog = fragment;
        assertTrue(fragments().toString(), dialog != null && dialog.isAdded());
    }

    @Test
    public void clippingsListOffersNewClippings() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.CLIPPINGS);
        assertTrue(texts().toString(), waitForText("Clippings"));
        // The titles are collected twice: once for the failure message and once for the check.
        assertTrue(menuTitles(main.get().getWindow().getDecorView()).toString(), menuTitles(main.get().getWindow().getDecorView()).contains("New Clippings"));
    }

    @Test
    public void answeringNoToDeleteKeepsTheClippingEditorOpen() throws Exception {
        SignedInApp.arrange();
        open(null);
        // Clippings documents are kept by the .NET side, which is not rebuilt: the editor opens for a saved
        // clipping as a clippings document's row opens it (ClippingsDocumentPresenter), its text not loaded.
        ClippingEditorFragment editor = ClippingEditorFragment.newInstance("clippings-document", 1L);
        // Shown with no tag; it is later checked through its own reference.
        editor.show(main.get().getSupportFragmentManager(), null);
        idle();
        // Deleting asks for confirmation in a dialog, which is then read as the latest one.
        editor.requireView().findViewById(R.id.delete_button).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Answers no, which should close only the prompt.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertTrue("the editor closed with the prompt", editor.isAdded() && editor.requireDialog().isShowing());
    }

    @Test
    public void passageListsOfferNewPassageList() throws Exception {
        SignedInApp.arrange();
        open(AppFeature.PASSAGE_LIST);
        assertTrue(texts().toString(), waitForText("Passage Lists"));
        assertTrue(menuTitles(main.get().getWindow().getDecorView()).toString(), menuTitles(main.get().getWindow().getDecorView()).contains("New Passage List"));
    }

    @Test
    public void sermonsStayLockedWithoutLicence() throws Exception {
        SignedInApp.arrange();
        open(null);
        // Every entry of the drawer list is collected, so the checks can look for the Notes and
        // Sermons features.
        ListAdapter drawer = ((ListView) main.get().findViewById(R.id.list)).getAdapter();
        List<Object> features = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++)
            features.add(drawer.getItem(i));
        assertTrue(features.toString(), features.contains(AppFeature.NOTES));
        assertFalse(features.contains(AppFeature.SERMONS));
    }

    @Test
    public void highlightTakesTheChosenStyle() throws Exception {
        SignedInApp.arrange();
        open(null);
        // The numbers 12 and 340 come back below as the highlight's length 12 and offset 340.
        ResourceNoteEditHelper.INSTANCE.createHighlight("LLS:TESTBIBLE", "2024-01-01", 12, 340, main.get());
        idle();
        VisualMarkupNamedStyle chosen = chooseHighlightStyle();
        // Polls until the DAO holds a created highlight, since saving happens after the style is
        // chosen.
        waitUntil(() -> new NoteDao().getLastCreatedHighlight() != null);
        NoteDto highlight = new NoteDao().getLastCreatedHighlight();
        assertEquals(chosen.getStylePath(), HighlightingManager.getInstance().getActiveMarkupStylePath());
        // The chosen style becomes both the active style and the first in the recently used list.
        assertEquals(chosen.getStylePath(), HighlightingManager.getInstance().getMostRecentlyUsedStylePaths()[0]);
        NoteAnchorTextRangeDto range = highlight.getAnchors().get(0).getTextRange();
        assertEquals("LLS:TESTBIBLE", range.getResourceId());
        assertEquals(340, (int) range.getOffset());
        assertEquals(12, (int) range.getLength());
    }

    @Test
    public void restylingAHighlightSavesTheNewStyle() throws Exception {
        SignedInApp.arrange();
        open(null);
        // The highlight starts with an empty markup style and the HIGHLIGHT kind; the style screen
        // is then opened for it.
        String id = new NoteDao().createNewHighlightWithStyle("LLS:TESTBIBLE", "2024-01-01", 5, 80, "", NoteHighlight.HIGHLIGHT).getId();
        ResourceNoteEditHelper.INSTANCE.updateHighlightStyle(id, "Highlight", main.get());
        idle();
        VisualMarkupNamedStyle chosen = chooseHighlightStyle();
        idle();
        NoteStyleDto style = new NoteDao().getNoteById(id).getStyle();
        assertEquals(chosen.getStylePath(), style.getMarkupStyle());
        // Choosing a named style saves the highlight kind as CUSTOM.
        assertEquals(NoteHighlight.CUSTOM, style.getHighlight());
    }

    /**
     * Takes the last HighlightStyleFragment found, waits for its first group to expand, then scans
     * from group 1, child 0, skipping styles whose path starts with "_" and moving to the next
     * group's child 0 when a group runs out. For example, paths "_a", "_b", "c" in group 1 move
     * the child from 0 to 2. The chosen child is clicked, then Done is pressed.
     */
    private VisualMarkupNamedStyle chooseHighlightStyle() throws InterruptedException {
        HighlightStyleFragment styles = null;
        for (Fragment fragment : fragments())
            if (fragment instanceof HighlightStyleFragment)
                styles = (HighlightStyleFragment) fragment;
        ExpandableListView list = styles.requireView().findViewById(R.id.highlight_list_expand);
        waitUntil(() -> list.isGroupExpanded(0));
        int group = 1, child = 0;
        while (((VisualMarkupNamedStyle) list.getExpandableListAdapter().getChild(group, child)).getStylePath().startsWith("_"))
            if (++child == list.getExpandableListAdapter().getChildrenCount(group)) {
                group++;
                child = 0;
            }
        // The group must be expanded before its flat position is asked for, because a collapsed
        // child has no flat position.
        list.expandGroup(group);
        VisualMarkupNamedStyle chosen = (VisualMarkupNamedStyle) list.getExpandableListAdapter().getChild(group, child);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Clicks through the flat adapter with the row's own view and id, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ((Toolbar) styles.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.note_style_done, 0);
        return chosen;
    }

    @Test
    public void notesListsTheUsersNotebooks() throws Exception {
        SignedInApp.arrange();
        NoteDao notes = new NoteDao();
        // Creates a note and a notebook and moves the note into it, so the notebook has something
        // to list.
        notes.switchNotebook(notes.createNewNoteWithText("Psalm 23 outline").getId(), notes.createNotebook("Sermon prep").getId());
        open(AppFeature.NOTES);
        // The click runs only if "Notebooks" appeared, because of the short-circuit and.
        assertTrue(texts().toString(), waitForText("Notebooks") && click(main.get().getWindow().getDecorView(), "Notebooks"));
        assertTrue(texts().toString(), waitForText("Sermon prep"));
    }

    @Test
    public void typingInTheNotebookSearchFiltersTheNotebooks() throws Exception {
        SignedInApp.arrange();
        NoteDao notes = new NoteDao();
        notes.switchNotebook(notes.createNewNoteWithText("Psalm 23 outline").getId(), notes.createNotebook("Sermon prep").getId());
        notes.switchNotebook(notes.createNewNoteWithText("Camp week").getId(), notes.createNotebook("Youth group").getId());
        open(AppFeature.NOTES);
        assertTrue(texts().toString(), waitForText("Notebooks") && click(main.get().getWindow().getDecorView(), "Notebooks"));
        assertTrue(texts().toString(), waitForText("Youth group"));
        NotesCategoriesFragment notebooks = null;
        // Takes the last resumed NotesCategoriesFragment, skipping copies that are not resumed.
        for (Fragment fragment : fragments())
            if (fragment instanceof NotesCategoriesFragment && fragment.isResumed())
                notebooks = (NotesCategoriesFragment) fragment;
        ((TextView) notebooks.requireView().findViewById(R.id.notes_search)).setText("Serm");
        // Between polls the main looper's clock moves ahead 600 ms, so work posted with that much
        // delay comes due.
        waitUntil(() -> !texts().contains("Youth group") && texts().contains("Sermon prep"),
                () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)));
    }

    @Test
    public void sharedTextBecomesANoteThatOpens() throws Exception {
        SignedInApp.arrange();
        // The activity starts from a plain-text share intent instead of going through open.
        main = Robolectric.buildActivity(ReaderSuiteMainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Grace upon grace")).setup();
        // The shared note is ready once the selected section's settings name the notes screen.
        waitUntil(() -> selectedSettings().contains("NotesTNG"));
        List<NoteDto> notes = new NoteDao().findNotes(null, "", null).getNotesList();
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).getContent().getRichText(), notes.get(0).getContent().getRichText().contains("Grace upon grace"));
        // The settings must hold both the notes screen name and the new note's id, which shows the
        // note was opened.
        assertTrue(selectedSettings(), selectedSettings().contains("NotesTNG") && selectedSettings().contains(notes.get(0).getId()));
    }

    @Test
    public void aNotesWebLinkWithoutSchemeOpensInTheBrowser() throws Exception {
        SignedInApp.arrange();
        String id = new NoteDao().createNewNoteWithText("See www.example.com").getId();
        // The note opens as its row in the notes list opens it; the native editor, a stand-in here, finds no
        // link under a tap, so the link goes straight to the handler the note screen gives its text.
        openNote(id);
        // Drains activities started earlier, so the next one read is the one the link starts.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
        }
        View body = JobScreens.findFragment(main.get().getSupportFragmentManager(), NoteFragment.class).requireView().findViewById(R.id.rich_text_note_body_field);
        // Reads the text view's private link listener field to call it directly.
        Field handler = LogosRichTextView.class.getDeclaredField("m_OnRichTextLinkClickedListener");
        handler.setAccessible(true);
        RichTextUriLink link = new RichTextUriLink();
        link.setUri(Uri.parse("www.example.com"));
        assertTrue(((OnRichTextLinkClickedListener) handler.get(body)).onLinkClicked(link));
        Intent browser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());
    }

    @Test
    public void theKeyboardCanPutTheCursorBackAtTheStartOfANote() throws Exception {
        SignedInApp.arrange();
        String id = new NoteDao().createNewNoteWithText("Grace upon grace").getId();
        View body = openNote(id).requireView().findViewById(R.id.rich_text_note_body_field);
        // The keyboard puts the cursor after "Grace", then back before it, and reads where the editor has it.
        InputConnection keyboard = body.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(5, 5);
        keyboard.setSelection(0, 0);
        ExtractedText shown = keyboard.getExtractedText(new ExtractedTextRequest(), 0);
        // Both ends are joined into one string, so a failure shows the whole selection.
        assertEquals("0-0", shown.selectionStart + "-" + shown.selectionEnd);
    }

    @Test
    public void collapsedAnchorsNameEachAnchorOnceAfterScrollingTheList() throws Exception {
        SignedInApp.arrange();
        NoteDao notes = new NoteDao();
        String id = notes.createNewNoteWithText("Creation").getId();
        // Adds anchors for verses 1 to 29; with the one added below, the note has 30.
        for (int verse = 1; verse < 30; verse++)
            notes.addReferenceAnchor(id, "bible.1.1." + verse);
        NoteFragment fragment = openNote(id);
        View note = fragment.requireView();
        // The last anchor is added as the reference picker's result adds it, which lists them all.
        fragment.addAnchorToNote("bible.1.1.30");
        RecyclerView anchors = note.findViewById(R.id.anchors);
        waitUntil(() -> anchors.getAdapter().getItemCount() > 20);
        // Expands the anchor list, scrolls far down and back up so rows are recycled, then
        // collapses it again.
        note.findViewById(R.id.expander_toggle).performClick();
        idle();
        anchors.scrollBy(0, 100000);
        idle();
        anchors.scrollBy(0, -100000);
        idle();
        note.findViewById(R.id.expander_toggle).performClick();
        String titles = ((TextView) note.findViewById(R.id.collapsed_anchor_list)).getText().toString();
        // Each anchor must be named once: 30 anchors must give 30 names when split on ", ", so a
        // repeated or missing name changes the count.
        assertEquals(titles, anchors.getAdapter().getItemCount(), titles.split(", ").length);
    }

    @Test
    public void sharedTextWhileSignedOutAsksToSignIn() throws Exception {
        // Without SignedInApp.arrange, the initialization manager is only told that initialization
        // has finished.
        LogosServices.getInitializationManager(RuntimeEnvironment.getApplication()).onInitialized();
        main = Robolectric.buildActivity(ReaderSuiteMainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Grace upon grace")).setup();
        idle();
        assertTrue(fragments().toString(), main.get().getSupportFragmentManager().findFragmentByTag("signInDialog") != null);
        // No note may be created from the shared text.
        assertEquals(0, new NoteDao().findNotes(null, "", null).getNotesList().size());
    }

    /**
     * Reads the settings of the first section of the selected worksheet; a worksheet with no
     * sections throws.
     */
    private static String selectedSettings() {
        Workspace workspace = WorkspaceManager.INSTANCE.getCurrentWorkspace();
        return workspace.getWorksheets().get(workspace.getSelectedIndex()).getSections().get(0).getSettings();
    }

    /** Opens the note as its row in the notes list opens it, and waits for its screen. */
    private NoteFragment openNote(String id) throws InterruptedException {
        // Goes through the Notes feature and waits for "All Notes" before asking the notes screen
        // to show the note.
        open(AppFeature.NOTES);
        assertTrue(texts().toString(), waitForText("All Notes"));
        JobScreens.findFragment(main.get().getSupportFragmentManager(), MainNotesFragment.class).goToNotesScreen(NotesScreenType.NOTE, id);
        waitUntil(() -> JobScreens.findFragment(main.get().getSupportFragmentManager(), NoteFragment.class) != null
                && JobScreens.findFragment(main.get().getSupportFragmentManager(), NoteFragment.class).isResumed());
        return JobScreens.findFragment(main.get().getSupportFragmentManager(), NoteFragment.class);
    }

    /**
     * Each call builds a fresh activity and replaces main; a non-null feature is sent as a new
     * intent carrying its ordinal under "NavigateToFeature", so the value depends on the enum's
     * order.
     */
    private void open(AppFeature feature) throws InterruptedException {
        main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        if (feature != null)
            main.newIntent(new Intent(RuntimeEnvironment.getApplication(), ReaderSuiteMainActivity.class)
                    .putExtra("NavigateToFeature", feature.ordinal()));
        idle();
    }

    /**
     * Returns the final check, so callers can assert it with their own message.
     */
    private boolean waitForText(String text) {
        waitUntil(() -> texts().contains(text));
        return texts().contains(text);
    }

    private List<Fragment> fragments() {
        List<Fragment> all = new ArrayList<>();
        addFragments(main.get().getSupportFragmentManager(), all);
        return all;
    }

    /**
     * Collects fragments depth-first; it recurses only into added ones, because an unattached
     * fragment's getChildFragmentManager throws IllegalStateException.
     */
    private static void addFragments(FragmentManager manager, List<Fragment> all) {
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            if (fragment.isAdded())
                addFragments(fragment.getChildFragmentManager(), all);
        }
    }

    /**
     * Returns the first shown toolbar, in tree order, that has an item whose title equals the
     * string; otherwise null.
     */
    private Toolbar toolbarWith(View view, int titleId) {
        if (view instanceof Toolbar && view.isShown())
            for (int i = 0; i < ((Toolbar) view).getMenu().size(); i++)
                if (main.get().getString(titleId).contentEquals(((Toolbar) view).getMenu().getItem(i).getTitle()))
                    return (Toolbar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar toolbar = toolbarWith(((ViewGroup) view).getChildAt(i), titleId);
                if (toolbar != null)
                    return toolbar;
            }
        return null;
    }

    /**
     * Collects item titles from every shown toolbar, each parent before its children.
     */
    private static List<String> menuTitles(View view) {
        List<String> titles = new ArrayList<>();
        if (view instanceof Toolbar && view.isShown())
            for (int i = 0; i < ((Toolbar) view).getMenu().size(); i++)
                titles.add(String.valueOf(((Toolbar) view).getMenu().getItem(i).getTitle()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                titles.addAll(menuTitles(((ViewGroup) view).getChildAt(i)));
        return titles;
    }

    /**
     * For a TextView reading exactly the text, walks up from the view itself: it clicks the first
     * view that has click listeners, or, when the parent is an AdapterView, item-clicks that row.
     * If neither is found, the search goes on with the other views, and false means nothing was
     * clicked.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.hasOnClickListeners())
                    return v.performClick();
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Runs the main looper, sleeps 50 ms, and runs it again, so tasks other threads post during
     * the sleep also run.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts currently visible in the main activity's window.
     */
    private List<String> texts() {
        return visibleTexts(main.get().getWindow().getDecorView());
    }
}
