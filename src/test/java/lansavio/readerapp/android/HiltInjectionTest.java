/*
 * A signed-in main activity is built and its queued work is run, and the test checks that its
 * component comes from Hilt's generated injector. Each screen is then added to that activity's
 * fragment manager without a container, held at CREATED, and the test checks that the members Hilt
 * fills are present. NewPrayerListDialog is checked by the type of its generated component.
 */
package lansavio.readerapp.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.NewPrayerDialog;
import com.solvolio.commonlogos.prayers.view.NewPrayerListDialog;
import com.solvolio.commonlogos.prayers.view.NewPrayerListDialog_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.PrayerFragment;
import com.solvolio.commonlogos.prayers.view.PrayerListFragment;
import com.solvolio.commonlogos.prayers.view.PrayerListsFragment;
import com.solvolio.commonlogos.search.SearchFragment;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hilt injects the main screen, the search screen and the prayer screens when they are created. */
@RunWith(RobolectricTestRunner.class)
public class HiltInjectionTest {
    @Test
    public void mainSearchAndPrayerScreensAreInjected() {
        // The signed-in arrangement must come first, so the main screen opens without starting the
        // sign-in prompt.
        SignedInApp.arrange();
        ReaderSuiteMainActivity main = Robolectric.buildActivity(ReaderSuiteMainActivity.class).setup().get();
        // Runs the work the main activity posted while starting, before anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.generatedComponent() instanceof ReaderSuiteMainActivity_GeneratedInjector);

        SearchFragment search = create(main, SearchFragment.newInstance("section"));
        PrayerListsFragment lists = create(main, PrayerListsFragment.Companion.newInstance());
        PrayerListFragment list = create(main, PrayerListFragment.Companion.newInstance("list"));
        PrayerFragment prayer = create(main, PrayerFragment.Companion.newInstance("prayer", "list", "list"));
        NewPrayerDialog newPrayer = create(main, NewPrayerDialog.Companion.newInstance("list", "Family", true));
        // This dialog is built from the lists fragment's presenter, so that fragment must be
        // created first.
        NewPrayerListDialog newList = create(main, NewPrayerListDialog.Companion.newInstance(lists.getPresenter()));

        assertNotNull(search.workspaceManager);
        assertNotNull(lists.getPrayerListsViewController());
        assertNotNull(list.getPresenter());
        assertNotNull(prayer.getPresenter());
        assertNotNull(newPrayer.getPresenter());
        assertTrue(((GeneratedComponentManagerHolder) newList).generatedComponent() instanceof NewPrayerListDialog_GeneratedInjector);
    }

    /**
     * Adds the fragment under its simple class name and, through commitNow, brings it
     * synchronously to CREATED and no further: it is attached and created, which is where Hilt
     * injects, but it is never started or resumed.
     */
    private static <T extends Fragment> T create(ReaderSuiteMainActivity host, T fragment) {
        host.getSupportFragmentManager().beginTransaction()
                .add(fragment, fragment.getClass().getSimpleName())
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED)
                .commitNow();
        return fragment;
    }
}
