/*
 * Robolectric tests, run under AppProcessRunner, that drive the reader app's main activity through
 * its homepage, add-card menu, sections dialog and audio player. Each test first arranges a
 * signed-in app, builds the activity, and pumps the main looper with idle before it looks at
 * views. Tests that need web data start a loopback server, keep it in the web field so the After
 * hook can close it, and route the TV API host to a stub service. Views are found by walking the
 * window's view tree with find, and texts are checked through JobScreens.visibleTexts. The audio
 * test installs a media player shadow and reaches the running service through reflection.
 */
package lansavio.readerapp.android.jobs;

import static lansavio.readerapp.android.jobs.JobScreens.findFragment;
import static lansavio.readerapp.android.jobs.JobScreens.visibleTexts;
import static lansavio.readerapp.android.jobs.JobScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.audio.AudioController;
import com.solvolio.commonlogos.audio.LogosAudioService;
import com.solvolio.commonlogos.audio.SingleTrackAudioDataSource;
import com.solvolio.commonlogos.audio.SingleTrackAudioRequest;
import com.solvolio.commonlogos.homepage.HomepageFragment;
import com.solvolio.commonlogos.homepage.addcard.view.HomepageSectionDialogFragment;
import com.solvolio.commonlogos.homepage.domain.CardRepository;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.commonlogos.reading.PaneActionBarContainer;
import com.solvolio.workspace.model.WorkspaceLayoutsManager;
import com.solvolio.workspace.model.WorkspaceManager;

import lansavio.readerapp.android.AppProcessRunner;
import lansavio.readerapp.android.SignedInApp;
import stubs.server.LoopbackWeb;
import stubs.server.TvApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppProcessRunner.class)
public class HomeJobsTest {
    /**
     * Set only by tests that start a loopback server; the other tests leave it null.
     */
    private LoopbackWeb web;

    @After
    public void closeWeb() {
        // The null check covers the tests that never start a server.
        if (web != null)
            web.close();
    }

    /** The TV service with one Today item, "Morning Word". */
    private static TvApiService morningWord() {
        TvApiService tv = new TvApiService();
        // The covers and formats entries are each a list holding one map, built with the ordered
        // map helper below.
        tv.publish("500", map("id", "7", "title", "Morning Word", "description", "A word for today",
                "covers", Collections.singletonList(map("url", "https://images.example/m.jpg", "width", 4000, "height", 2000)),
                "formats", Collections.singletonList(map("url", "https://media.example/m.mp3", "type", "audio/mpeg"))));
        return tv;
    }

    @Test
    public void homepageShowsBibleAndTodayCards() throws Exception {
        SignedInApp.arrange();
        web = LoopbackWeb.start();
        TvApiService tv = morningWord();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        // The route is added only after the activity has started and the looper has idled.
        web.route("tvapi.lansavio.com", "/v1/", tv);
        // Gives the catalog a Bible resource, so the homepage has a title to show for it.
        SignedInApp.catalogHolds("LLS:LEB", "Lexham English Bible", "text.monograph.bible");

        openHomepage(main);
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        // The message lists every visible text when the check fails.
        assertTrue(texts.toString(), texts.contains("Lexham English Bible"));
        assertTrue(texts.toString(), texts.contains("Morning Word"));
    }

    @Test
    public void todayCardsShowInTheExploreSectionAfterItIsScrolledAwayAndBack() throws Exception {
        SignedInApp.arrange();
        web = LoopbackWeb.start();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        SignedInApp.catalogHolds("LLS:LEB", "Lexham English Bible", "text.monograph.bible");
        // Saves the current workspace as a layout, so the saved-layouts card kind has something to
        // add.
        WorkspaceLayoutsManager.INSTANCE.saveWorkspaceAsLayout(WorkspaceManager.INSTANCE.getCurrentWorkspace(), "Evening Study");
        openHomepage(main);
        // Takes the first addable saved-layouts card; an empty list would throw
        // IndexOutOfBoundsException.
        CardRepository.INSTANCE.addCard(CardRepository.INSTANCE.getAddableCards(HomepageCardKind.SAVED_LAYOUTS).get(0));
        RecyclerView sections = main.findViewById(R.id.section_list);
        // Scrolls down, up and down again by 10000 pixels each, idling before each scroll so
        // layout is done first. No idle follows the last scroll; the wait below keeps polling
        // instead.
        for (int dy : new int[] {10000, -10000, 10000}) {
            idle();
            sections.scrollBy(0, dy);
        }
        // The stub is routed only after the scrolling, and the refresh asks for Today cards again,
        // so the card must appear in the section as it is now.
        web.route("tvapi.lansavio.com", "/v1/", morningWord());
        CardRepository.INSTANCE.refreshCardsOfType(HomepageCardKind.LANSAVIO_TODAY);
        waitUntil(() -> visibleTexts(main.getWindow().getDecorView()).contains("Morning Word"));
    }

    @Test
    public void savedLayoutCardShowsOnlyOnceAddedFromAddCard() throws Exception {
        SignedInApp.arrange();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        SignedInApp.catalogHolds("LLS:LEB", "Lexham English Bible", "text.monograph.bible");
        WorkspaceLayoutsManager.INSTANCE.saveWorkspaceAsLayout(WorkspaceManager.INSTANCE.getCurrentWorkspace(), "Evening Study");
        openHomepage(main);
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Lexham English Bible"));
        assertFalse(texts.toString(), texts.contains("Evening Study"));

        List<View> addButtons = new ArrayList<>();
        find(main.getWindow().getDecorView(), ImageView.class, addButtons);
        // Keeps only the add-card images; the first of them, in tree order, is clicked.
        addButtons.removeIf(view -> view.getId() != R.id.add_card_image);
        addButtons.get(0).performClick();
        // The click opens a popup list; its first entry is clicked to open the dialog.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        // The cast assumes the latest dialog is an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> rows = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), TextView.class, rows);
        // Keeps only the text views that read exactly "Evening Study"; the click goes to the first
        // one's parent view.
        rows.removeIf(view -> !"Evening Study".contentEquals(((TextView) view).getText()));
        ((View) rows.get(0).getParent()).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll clears and refills texts, so the assertion after it reports the last texts
        // that were collected.
        waitUntil(() -> {
            texts.clear();
            visibleTexts(main.getWindow().getDecorView(), texts);
            return texts.contains("Evening Study");
        });
        assertTrue(texts.toString(), texts.contains("Evening Study"));
    }

    @Test
    public void homepageSectionsDialogOutlivesActivityRecreation() throws Exception {
        SignedInApp.arrange();
        ActivityController<ReaderSuiteMainActivity> controller = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup();
        idle();
        SignedInApp.catalogHolds("LLS:LEB", "Lexham English Bible", "text.monograph.bible");
        openHomepage(controller.get());
        View homepage = findFragment(controller.get().getSupportFragmentManager(), HomepageFragment.class).requireView();
        List<View> buttons = new ArrayList<>();
        find(homepage, ImageButton.class, buttons);
        // Keeps image buttons that sit directly in a PaneActionBarContainer and whose drawable was
        // made from the preferences icon.
        buttons.removeIf(view -> !(view.getParent() instanceof PaneActionBarContainer)
                || shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() != R.drawable.ic_menu_preferences);
        buttons.get(0).performClick();
        idle();
        assertTrue(findFragment(controller.get().getSupportFragmentManager(), HomepageSectionDialogFragment.class).requireDialog().isShowing());

        // Recreation builds a new activity, so the dialog fragment is looked up again in the new
        // fragment manager.
        controller.recreate();
        idle();
        assertTrue(findFragment(controller.get().getSupportFragmentManager(), HomepageSectionDialogFragment.class).requireDialog().isShowing());
        // Runs the rest of the lifecycle, so the assertion below checks that the recreated
        // activity ends destroyed.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    /** Robolectric's media player leaves out the playback parameters that Android's player keeps. */
    @Implements(MediaPlayer.class)
    public static class ShadowMediaPlayerWithParams extends ShadowMediaPlayer {
        /**
         * Starts at speed 1 and afterwards holds whatever was last set; each shadowed player keeps
         * its own value.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    @Config(shadows = ShadowMediaPlayerWithParams.class)
    public void audioPlaysATrackInThePlayer() throws Exception {
        SignedInApp.arrange();
        Application app = RuntimeEnvironment.getApplication();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        idle();
        String url = "https://media.example/psalm23.mp3";
        // Registers the URL as media of 60000 ms duration with a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        AudioController.getInstance().requestNavigation(new SingleTrackAudioDataSource(url, "Psalm 23", "LLS:LEB"), new SingleTrackAudioRequest(true, false));
        // Robolectric only records started-service intents, so the loop drains them and hands
        // those with an action that are addressed to the audio service to onStartCommand, with
        // start ids counting 1, 2, and so on.
        LogosAudioService service = runningAudioService(app);
        int startId = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (started.getAction() != null && LogosAudioService.class.getName().equals(started.getComponent().getClassName()))
                service.onStartCommand(started, 0, ++startId);
        waitUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue(AudioController.getInstance().isPlaying());
        View player = main.findViewById(R.id.audio_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Psalm 23", ((TextView) player.findViewById(R.id.track_title)).getText().toString());
    }

    /** The service instance whose binder the app holds, to which Android would hand the started-service intents. */
    private static LogosAudioService runningAudioService(Application app) throws Exception {
        // A one-element array lets the anonymous connection store the binder.
        IBinder[] binder = new IBinder[1];
        // BIND_AUTO_CREATE has the service created; the connected callback arrives through the
        // main looper, which idle then runs.
        app.bindService(new Intent(app, LogosAudioService.class).setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        // The binder's class must declare this$0, the reference an inner class keeps to its outer
        // instance; otherwise NoSuchFieldException is thrown.
        Field outer = binder[0].getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (LogosAudioService) outer.get(binder[0]);
    }

    /** Opens the homepage from the workspace's home button and expands its sections. */
    private static void openHomepage(ReaderSuiteMainActivity main) throws InterruptedException {
        main.findViewById(R.id.homeWorkspaceButton).performClick();
        List<View> toggles = new ArrayList<>();
        // Polls until at least two toggle buttons are in the tree; then each one found is clicked
        // once, whatever its state.
        waitUntil(() -> {
            toggles.clear();
            find(main.getWindow().getDecorView(), ToggleButton.class, toggles);
            return toggles.size() >= 2;
        });
        for (View toggle : toggles)
            toggle.performClick();
        idle();
    }

    /**
     * Arguments alternate key and value; insertion order is kept, a repeated key keeps its later
     * value, an odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Ten rounds of running the main looper with a 100 ms sleep between them, about one second, so
     * work that other threads post in that time also runs.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first, parent before children; it appends to out without clearing it, so callers pass
     * an empty list.
     */
    private static void find(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view))
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, out);
    }
}
