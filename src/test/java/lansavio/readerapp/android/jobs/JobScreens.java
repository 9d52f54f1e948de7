/*
 * Helpers the job tests share for reading screen state: collecting visible texts, finding a
 * fragment through nested fragment managers, and finding a visible view by its exact text. It also
 * provides waitUntil, which polls a condition and runs a step (by default, a looper idle) between
 * looks until a wall-clock deadline. All members are static and keep no state.
 */
package lansavio.readerapp.android.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Lookups of the views, fragments and texts on the screens the jobs tests open. */
public final class JobScreens {
    private JobScreens() {
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        visibleTexts(view, texts);
        return texts;
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree, and empty texts are left
     * out. Texts are appended in depth-first order, so the caller's list may already hold entries.
     */
    public static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Checks each fragment before its own child fragments, and only then moves to the next
     * sibling. It returns the first match, or null when none is found; callers that dereference
     * the result at once then fail with a NullPointerException.
     */
    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
            T child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null)
                return child;
        }
        return null;
    }

    /**
     * Needs an exact, whole-text match through contentEquals. A null or hidden view returns null
     * without searching its children.
     */
    public static View withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * How long a wait on the app's background work may take before the test fails. A minute, because on a
     * loaded machine (the suite runs four test JVMs at a time) the app's first HTTPS exchanges and its
     * start-up work in a JVM take many seconds, and the fixed-count loops these waits replaced allowed as much
     * (HomeJobsTest's homepage, 60 idles of a second; LibraryJobsTest's catalog update, 100 of half a second).
     * A wait whose condition holds sooner returns at once.
     */
    private static final long DEADLINE_MILLIS = 60_000;

    /** What a test does between two looks at the condition it waits for (its own idle). */
    public interface Step {
        void run() throws InterruptedException;
    }

    /** Waits, idling the main looper, until condition holds; fails with "timed out" after the deadline. */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        });
    }

    /** As waitUntil(condition), taking the test's own step between looks (e.g. one that also moves the clock on). */
    public static void waitUntil(BooleanSupplier condition, Step step) {
        // The deadline is measured in wall-clock time. The condition is checked before the
        // deadline, so a condition that turns true just after 60 s still passes on that look.
        long deadline = System.currentTimeMillis() + DEADLINE_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                step.run();
            } catch (InterruptedException e) {
                // Turns an interrupt into an AssertionError, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted while the final look was being made.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
