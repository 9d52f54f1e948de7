/*
 * Gives typed access to a resource reference signal: the title as stored, and the Uri parameter
 * turned into a LogosResUri.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Strings;
import com.solvolio.digitallibrary.LogosResUri;

import java.util.Map;

public final class LogosReferenceSignal extends Signal
{
    LogosReferenceSignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.LogosReference, parameters);
    }

    public String getTitle()
    {
        return getParameter("Title");
    }

    /**
     * Returns null when there is no "Uri" parameter or it is not a resource link.
     */
    public LogosResUri getLogosReference()
    {
        String uri = getParameter("Uri");
        // The empty check keeps null or empty text away from tryCreate; tryCreate decides whether
        // any other text yields a link.
        return Strings.isNullOrEmpty(uri) ? null : LogosResUri.tryCreate(uri);
    }
}
