package lansavio.readerapp.android;

import com.solvolio.commonlogos.StartupActivity;

/**
 * The launcher: the shared start-up logic decides where the app goes.
 */
public final class ReaderStartupActivity extends StartupActivity {
}
