/*
 * Each test runs in a process of its own through AppProcessRunner, so the Application starts fresh
 * every time. The launcher is built, its queued work is run, and the test takes the intent for the
 * screen it opened. Native graphics mode makes drawing a view produce real pixels, which
 * writeScreenshot saves as a PNG.
 */
package lansavio.readerapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solvolio.commonlogos.SignInActivity;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lansavio.readerapp.android.jobs.JobScreens;

/**
 * The app's start, as a new user meets it: the real Application from the manifest, the launcher,
 * and the first screen it leads to. Also the README's start command: it prints that screen and its
 * visible texts and writes target/start-screen.png.
 */
@RunWith(AppProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherLeadsANewUserToSignIn() throws Exception {
        // setup takes the activity through create, start and resume.
        Activity launcher = Robolectric.buildActivity(ReaderStartupActivity.class).setup().get();
        // The launcher's choice of screen may be posted to the main looper, so it is run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the recorded list, so each intent can be
        // read only once.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened no screen", next);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in screen must stay open and not close itself as soon as it starts.
        assertFalse(screen.isFinishing());
        View root = screen.getWindow().getDecorView();
        List<String> texts = JobScreens.visibleTexts(root);
        System.out.println("First screen: " + screen.getClass().getName());
        for (String text : texts)
            System.out.println("  " + text);
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the FileOutputStream throws.
        writeScreenshot(root, new File("target/start-screen.png"));
    }

    @Test
    public void launcherLeadsASignedInUserToTheMainScreen() {
        // With the account stored and initialization done, the same launcher opens the main screen
        // instead of sign-in.
        SignedInApp.arrange();
        Activity launcher = Robolectric.buildActivity(ReaderStartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened no screen", next);
        assertEquals(ReaderSuiteMainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void writeScreenshot(View root, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a root that was never laid out (0 by 0)
        // gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
