/*
 * A web address signal whose "Uri" parameter is parsed into an Android Uri on each call, or null
 * when the parameter is missing.
 */
package com.solvolio.commonlogos.signals;

import android.net.Uri;

import java.util.Map;

public final class WebAddressSignal extends Signal
{
    WebAddressSignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.WebAddress, parameters);
    }

    public Uri getWebAddress()
    {
        String uriFromParameters = getParameter("Uri");
        if (uriFromParameters == null)
            return null;

        return Uri.parse(uriFromParameters);
    }
}
