/*
 * InitializationFailedActivity is started with a string resource id in its "error" extra, and the
 * test checks that the view with id message shows that string.
 */
package lansavio.readerapp.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.solvolio.commonlogos.InitializationFailedActivity;
import com.solvolio.commonlogos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk reaches Robolectric: a project activity inflates its layout under the app's AppCompat theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void activityShowsItsLayoutUnderTheAppTheme() {
        // The extra holds the resource id, not the text; the activity resolves it itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitializationFailedActivity.class)
                .putExtra("error", R.string.initialization_no_sdcard);
        // create alone is enough here, because the layout is already set when create returns.
        InitializationFailedActivity activity = Robolectric.buildActivity(InitializationFailedActivity.class, intent).create().get();
        TextView message = activity.findViewById(R.id.message);
        // The expected text is resolved through the same resources, so the check holds in any
        // language the resources provide.
        assertEquals(activity.getString(R.string.initialization_no_sdcard), message.getText().toString());
    }
}
