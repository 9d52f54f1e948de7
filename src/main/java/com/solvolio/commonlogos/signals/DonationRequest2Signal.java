/*
 * Exposes a donation request signal's parameters: the provider as an enum, the fund name and title
 * as stored strings, and the donation link as a parsed Uri.
 */
package com.solvolio.commonlogos.signals;

import android.net.Uri;

import com.google.common.base.Strings;

import java.util.Map;

public final class DonationRequest2Signal extends Signal
{
    /**
     * Who takes the donation; any provider name not listed reads as Other.
     */
    public enum PROVIDER
    {
        LansavioGiving,
        Other
    }

    DonationRequest2Signal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.DonationRequest2, parameters);
    }

    /**
     * Never null.
     */
    public PROVIDER getProvider()
    {
        String provider = getParameter("Provider");
        for (PROVIDER value : PROVIDER.values())
        {
            // The match ignores case. A missing Provider matches nothing, because equalsIgnoreCase
            // returns false for null, so it also reads as Other.
            if (value.name().equalsIgnoreCase(provider))
                return value;
        }
        return PROVIDER.Other;
    }

    public String getFundName()
    {
        return getParameter("FundName");
    }

    public String getDonationTitle()
    {
        return getParameter("Title");
    }

    /**
     * Returns null when no "Uri" parameter is present.
     */
    public Uri getDonationRequest()
    {
        String uri = getParameter("Uri");
        // Uri.parse does not validate its input, so any non-empty text yields a Uri object.
        return Strings.isNullOrEmpty(uri) ? null : Uri.parse(uri);
    }
}
