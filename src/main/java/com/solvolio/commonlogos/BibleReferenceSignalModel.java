/*
 * Presents a Bible-reference signal as an actionable item: its title is the signal's display text
 * or a fallback string, it shows a Bible icon, equality depends only on the wrapped signal, and it
 * supports sharing. Executing it opens MainActivity on a URI built from the reference.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.signals.BibleReferenceSignal;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.RunnableOfT;

public final class BibleReferenceSignalModel extends SignalModel {

    private final BibleReferenceSignal m_signal;

    public BibleReferenceSignalModel(BibleReferenceSignal signal) {
        super(signal);
        m_signal = signal;
    }

    @Override
    public String getTitle() {
        String displayText = m_signal.getDisplayText();
        if (!Strings.isNullOrEmpty(displayText))
            return displayText;
        return getResourceString(R.string.signal_bible_reference_title);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_menu_signal_bible;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BibleReferenceSignalModel) {
            BibleReferenceSignalModel other = (BibleReferenceSignalModel) o;
            return m_signal.equals(other.m_signal);
        } else {
            return false;
        }
    }

    @Override
    public boolean execute(Activity activity, RunnableOfT<Dialog> showDialog) {
        IBibleReference reference = m_signal.getBibleReference();
        if (reference == null) {
            return false;
        }

        String preferredResource = m_signal.hasRawReference()
            ? null
            : m_signal.getBibleResourceId();

        Uri uri = preferredResource != null
            ? LogosUriUtility.createLogosResUri(
            preferredResource,
            reference
        )
            : LogosUriUtility.createLogosRefUri(reference);
        Intent goToIntent = MainActivity.newIntent(activity)
            .setData(uri);
        activity.startActivity(goToIntent);
        return true;
    }

    @Override
    public ShareIntentBase getShareIntent(ApplicationActivity activity) {
        return new ShareReferenceIntent(
            activity,
            null,
            m_signal.getBibleReference(),
            "presentation"
        );
    }

    @Override
    public boolean supportsSharing() {
        return true;
    }
}
