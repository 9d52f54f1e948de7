/*
 * Screen that asks for fine location permission for Signals, plus the static check that decides
 * whether to show it at startup. The check requires product support, a missing permission, no
 * decline within the last 60 days, and a weekend time window. Declining records the flag and date
 * in the private "RequestSignalsPermission" preferences. Accepting goes through
 * PermissionRequestHelper and, once the permission is granted, sends a local broadcast. Both paths
 * end in startNextActivity, which opens either the unlocked screen or the main home page and
 * finishes this one.
 */
package com.solvolio.commonlogos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.PermissionRequestHelper;
import com.solvolio.utility.android.PermissionsUtility;
import com.solvolio.utility.android.SpannableUtility;

import java.util.Calendar;
import java.util.Date;

public final class RequestSignalsPermissionActivity extends ThemedActivityBase
{
    private PermissionRequestHelper m_permissionRequestHelper;

    /**
     * Days the prompt stays hidden after a decline; the check uses <=, so a decline exactly 60
     * days ago still blocks it.
     */
    private final static int DONT_ASK_INTERVAL_DAYS = 60;

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean shouldShowAtStartup()
    {
        if (!CommonLogosServices.getProductConfiguration().supportsSignals())
            return false;

        if (PermissionsUtility.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            return false;

        SharedPreferences preferences = getPreferences();
        Calendar currentCalendar = Calendar.getInstance();
        // -1 means no decline date has been recorded.
        long lastRequestTime = preferences.getLong("LastRequestSignalsPersmissionDate", -1);
        if (lastRequestTime == -1 && preferences.contains("HasDeclined"))
        {
            // Declined without a recorded date: treat it as declined half an interval ago
            if (preferences.getBoolean("HasDeclined", false))
            {
                Calendar halfSixty = Calendar.getInstance();
                // Integer division gives 60 / 2 = 30 days back. That is within the interval, so
                // the check below blocks the prompt for about 30 more days.
                halfSixty.add(Calendar.DAY_OF_YEAR, -(DONT_ASK_INTERVAL_DAYS / 2));

                lastRequestTime = halfSixty.getTimeInMillis();
                // Written back so later calls use this date instead of recomputing it from the
                // current day.
                preferences.edit().putLong("LastRequestSignalsPersmissionDate", lastRequestTime).apply();
            }
        }

        // A missing date, or a "HasDeclined" flag of false, skips the quiet period entirely.
        if (lastRequestTime != -1)
        {
            long timeSinceLastRequest = currentCalendar.getTimeInMillis() - lastRequestTime;
            if (TimeUtility.millisecondsToDays(timeSinceLastRequest) <= DONT_ASK_INTERVAL_DAYS)
                return false;
        }

        int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int day = currentCalendar.get(Calendar.DAY_OF_WEEK);
        // Allows Saturday from 17:00 through Sunday before 17:00, local time. Saturday 18:00
        // passes, Sunday 17:00 and Friday 20:00 do not.
        return (day == Calendar.SATURDAY && hour >= 17) || (day == Calendar.SUNDAY && hour < 17);
    }

    public static void resetPreferences()
    {
        // Clearing both keys leaves the startup check to depend only on support, permission and
        // the time window.
        getPreferences().edit().clear().apply();
    }

    public static Intent newIntent(Context context)
    {
        return new Intent(context, RequestSignalsPermissionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreateCustomTheme(savedInstanceState,
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.NORMAL),
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.LOW_LIGHT),
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.SEPIA));

        setContentView(R.layout.activity_request_signals_permission);

        ImageView signalIcon = (ImageView) findViewById(R.id.signal_icon);
        Bitmap bitmap = BitmapUtility.createFromResource(getResources(), R.drawable.ic_proclaim_signal);
        signalIcon.setImageBitmap(bitmap);

        TextView secondaryDescription = (TextView) findViewById(R.id.secondary_description);

        // Without LinkMovementMethod, the ClickableSpan set below would not receive taps.
        secondaryDescription.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan span = SpannableUtility.createClickableSpanNoUnderline(this, R.attr.colorAccent, new Runnable() {
            @Override
            public void run() {
                onLearnMoreClicked();
            }
        });

        String text1 = getResources().getString(R.string.request_signals_permission_secondary_description);
        String text2 = getString(R.string.request_signals_permission_secondary_description_learn_more);

        // Replace the spaces with non-breaking spaces to avoid having the link
        // text wrap
        text2 = text2.replace(' ', (char) 0xA0);

        String text = text1 + " " + text2;

        SpannableString ss = new SpannableString(text);
        // The span covers only the learn-more text after the joining space. With text1 of 50
        // characters and text2 of 10, the text is 61 long and the span runs from 51 to 61.
        ss.setSpan(span, text.length() - text2.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryDescription.setText(ss);

        View acceptButton= findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAcceptClicked();
            }
        });

        View declineButton = findViewById(R.id.decline_button);
        declineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeclineClicked();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        TrackerUtility.sendView("/signalsPermission");
    }

    private void onLearnMoreClicked()
    {
        String signalUrl = "http://www.presenter-site.example";
        IntentUtility.openUrlInBrowser(this, signalUrl);
    }

    private void onAcceptClicked()
    {
        // Kept in a field so that onRequestPermissionsResult can pass the system's answer back to
        // this helper.
        m_permissionRequestHelper = new PermissionRequestHelper("RequestSignalsPermissionActivity")
        {
            @Override
            protected void requestPermissions(String[] permissions, int requestCode)
            {
                ActivityCompat.requestPermissions(RequestSignalsPermissionActivity.this,
                        permissions,
                        requestCode);
            }

            @Override
            protected void executeWithoutPermission()
            {
                // Do nothing.
            }

            @Override
            protected void executeWithPermission()
            {
                // Inform other activities that the permission for the location services has been granted
                LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                        .sendBroadcast(new Intent("PermissionsUtility.LOCATION_PERMISSION_BROADCAST_ACTION"));

                startNextActivity();
            }
        };

        // The same request code comes back through onRequestPermissionsResult, which forwards it
        // to the helper.
        m_permissionRequestHelper.checkOrRequestSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper is null until accept has been pressed in this instance, so results are only
        // forwarded once it exists.
        if (m_permissionRequestHelper != null)
            m_permissionRequestHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onDeclineClicked()
    {
        // Stores the decline time in milliseconds since the epoch, which shouldShowAtStartup
        // subtracts from the current time.
        getPreferences().edit().
            putBoolean("HasDeclined", true).
            putLong("LastRequestSignalsPersmissionDate", new Date().getTime()).
            apply();

        startNextActivity();
    }

    private void startNextActivity()
    {
        if (LogosBasicUnlockedActivity.shouldShow())
        {
            Log.d("RequestSignalsPermissionActivity", "Starting LogosBasicUnlockedActivity");
            startActivity(LogosBasicUnlockedActivity.newIntent(this, true));
        }
        else
        {
            startActivity(MainActivity.newIntent(this).putExtra("HomePage", true));
        }

        // Finishing removes this screen, so going back from the next activity does not return
        // here.
        finish();
    }

    private static SharedPreferences getPreferences()
    {
        // Static so the startup check and resetPreferences can read the same file without an
        // activity instance.
        return ApplicationUtility.getApplicationContext().getSharedPreferences("RequestSignalsPermission", Context.MODE_PRIVATE);
    }
}
