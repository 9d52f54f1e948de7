/*
 * Wraps a DonationRequest2Signal as a signal model. The title and icon depend on whether the
 * provider is LansavioGiving, equality compares the wrapped signals, and execute opens the
 * signal's donation URI in a browser.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.signals.DonationRequest2Signal;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.IntentUtility;

/**
 * Signal model for a donation request. Lansavio Giving requests are titled by fund name; other
 * requests use the signal's own title.
 */
public final class DonationRequestSignalModel extends SignalModel {

    private final DonationRequest2Signal m_signal;

    public DonationRequestSignalModel(DonationRequest2Signal signal) {
        
        super(signal);
        m_signal = signal;
    }

    @Override
    public String getTitle() {

        String title = null;

        // With Lansavio Giving and no fund name, the title stays null and the generic title below
        // is used.
        if (isLansavioGiving()) {
            if (!Strings.isNullOrEmpty(m_signal.getFundName()))
                title = getResourceString(R.string.signal_donation_request_title_lansavio_giving, m_signal.getFundName());
        }
        else {
            title = m_signal.getDonationTitle();
        }

        // This fallback also covers a request from another provider whose own title is null or
        // empty.
        if (Strings.isNullOrEmpty(title))
            title = getResourceString(R.string.signal_donation_request_title);

        return title;
    }

    private boolean isLansavioGiving() {
        return m_signal.getProvider().equals(DonationRequest2Signal.PROVIDER.LansavioGiving);
    }

    @Override
    public int getIconId() {
        if (isLansavioGiving())
            return R.drawable.ic_menu_study_notes;
        else
            return R.drawable.ic_menu_signal_donation;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DonationRequestSignalModel &&
               m_signal.equals(((DonationRequestSignalModel) o).m_signal);
    }

    @Override
    public boolean execute(Activity activity, RunnableOfT<Dialog> showDialog) {

        Uri signalUri = m_signal.getDonationRequest();
        // With no URI nothing is opened, and false is returned.
        if (signalUri == null)
            return false;

        IntentUtility.openUrlInBrowser(activity, signalUri);
        return true;
    }
}
