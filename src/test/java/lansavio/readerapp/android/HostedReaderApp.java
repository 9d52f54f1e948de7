/*
 * Robolectric starts the app through onCreate, which sets the device id and the mounted storage
 * state, then creates each content provider from the manifest and only then runs the app's own
 * onCreate. Afterwards the audio service is built once, and its binder is registered for binding.
 */
package lansavio.readerapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.Settings;

import com.solvolio.commonlogos.audio.LogosAudioService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric hosts it. Android creates the manifest's content providers before
 * Application.onCreate (Firebase and androidx.startup begin there); Robolectric does not
 * (robolectric/robolectric#8461), so this creates them first, then starts the app itself. It also
 * gives the device what every Android device has and Robolectric leaves out: an ANDROID_ID and
 * mounted external storage. And where Android hands a bound service's binder to the client,
 * Robolectric hands null unless told the service: the app's bound audio service is told here.
 */
public class HostedReaderApp extends ReaderApp {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        // Written before the providers and the app's start, so anything that reads the device id
        // during start-up finds it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // Without GET_PROVIDERS the package info holds no providers array; each provider class
            // is loaded by its manifest name and created with its own ProviderInfo.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider that cannot be loaded or created stops the app's start.
            throw new IllegalStateException(e);
        }
        // Runs only after every provider exists, in the same order Android uses.
        super.onCreate();
        // setPackage and the explicit component make this intent equal to the one the app binds
        // with, so the registration below applies to it.
        Intent audio = new Intent(this, LogosAudioService.class).setPackage(getPackageName());
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(audio, audio.getComponent(),
                Robolectric.buildService(LogosAudioService.class, audio).create().get().onBind(audio));
    }
}
