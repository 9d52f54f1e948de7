/*
 * Full-screen notice shown after the basic features unlock. It can be dismissed with a tap or a
 * left fling on the dismiss area, the confirm button, or back. Each path reaches onDoneClicked,
 * which records the alert with the unlock manager, optionally opens the main activity on its home
 * page, then finishes.
 */
package com.solvolio.commonlogos.licensing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ThemedActivityBase;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.digitallibrary.ResourceDisplaySettings;

public final class LogosBasicUnlockedActivity extends ThemedActivityBase
{
    public static boolean shouldShow()
    {
        // Callers check this before launching, so the notice appears only while the manager still
        // needs to alert.
        return LogosBasicUnlockManager.getInstance().shouldShowAlert();
    }

    public static Intent newIntent(Context context, boolean startMainActivityWhenDone)
    {
        // onDoneClicked reads this extra back; if it is absent, the value is false.
        return new Intent(context, LogosBasicUnlockedActivity.class).putExtra("StartMainActivityWhenDone", startMainActivityWhenDone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Supplies one theme per color scheme: normal, low light and sepia.
        super.onCreateCustomTheme(savedInstanceState,
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.NORMAL),
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.LOW_LIGHT),
                getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.SEPIA));
        setContentView(R.layout.activity_logos_basic_unlocked);

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            public boolean onSingleTapConfirmed(MotionEvent motionEvent)
            {
                onDoneClicked();
                return true;
            }

            public boolean onDown(MotionEvent motionEvent)
            {
                // Returning true from onDown lets the detector receive the rest of the gesture;
                // otherwise taps and flings would not be reported.
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Dismiss on a mostly horizontal fling to the left
                if ((Math.abs(velocityX) > Math.abs(velocityY)) && (velocityX < 0 ))
                {
                    onDoneClicked();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.dismiss_area).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches on the dismiss area go only to the gesture detector.
                return gestureDetector.onTouchEvent(event);
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onDoneClicked();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Records a screen view on every start.
        TrackerUtility.sendView("/logos9Basic");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back also marks the user as alerted, so the notice is not shown again.
        onDoneClicked();
    }

    private void onDoneClicked()
    {
        // Persisted before leaving, so shouldShow returns false afterwards.
        LogosBasicUnlockManager.getInstance().setHasAlertedUser();
        if (getIntent().getBooleanExtra("StartMainActivityWhenDone", false))
        {
            // Opens the main activity on its home page.
            startActivity(MainActivity.newIntent(this).putExtra("HomePage", true));
        }
        finish();
    }
}
