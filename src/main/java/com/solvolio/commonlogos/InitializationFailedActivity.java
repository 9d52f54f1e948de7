/*
 * Shows an initialization error message and ends the app's process as soon as the screen is
 * paused. The theme for the saved reading colour scheme is applied before super.onCreate,
 * defaulting to NORMAL. The message is the string resource id passed in the intent's "error" int
 * extra, so the intent must carry extras.
 */
package com.solvolio.commonlogos;

import static com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME;

import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvolio.digitallibrary.ResourceDisplaySettings.ColorScheme;

public class InitializationFailedActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ColorScheme colorScheme = ColorScheme.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString(READ_THEME.name(), ColorScheme.NORMAL.name()));
        OurApp app = ((OurApp) getApplication());
        setTheme(app.getThemeId(colorScheme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialization_failed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView messageView = (TextView) findViewById(R.id.message);
        messageView.setText(getIntent().getExtras().getInt("error"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ending the process on pause means the next launch starts the app from scratch.
        Process.killProcess(Process.myPid());
    }
}
