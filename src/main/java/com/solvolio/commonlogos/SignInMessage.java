/*
 * Holds the three resource IDs for one carousel page. The background bitmap is decoded on first
 * request with the application's resources, then cached on the instance, so every later call
 * returns the same drawable.
 */
package com.solvolio.commonlogos;

import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapUtility;

public final class SignInMessage {
    @DrawableRes
    public final int backgroundImageRes;

    @StringRes
    public final int messageTitleRes;

    @StringRes
    public final int messageContentRes;

    public SignInMessage(@DrawableRes int backgroundImageRes,
                         @StringRes int messageTitleRes,
                         @StringRes int messageContentRes) {
        this.backgroundImageRes = backgroundImageRes;
        this.messageTitleRes = messageTitleRes;
        this.messageContentRes = messageContentRes;
    }

    /**
     * Entries in the static MESSAGES list keep their decoded bitmaps for as long as that list
     * exists.
     */
    public BitmapDrawable getBackgroundImageDrawable() {
        if (m_backgroundImage == null) {
            m_backgroundImage = BitmapUtility.createDrawableFromResource(ApplicationUtility.getApplicationContext()
                                                                                            .getResources(),
                                                                         backgroundImageRes);
        }

        return m_backgroundImage;
    }

    private BitmapDrawable m_backgroundImage;
}
