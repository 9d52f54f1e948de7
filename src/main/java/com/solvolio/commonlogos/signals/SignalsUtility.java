/*
 * Turns signal JSON or SignalDto data into the Signal subclass for its kind. It logs a warning and
 * returns null when the JSON parses to null or the kind name is unknown. Kind names are looked up
 * in one static table, which getSignalKindFromName also uses.
 */
package com.solvolio.commonlogos.signals;

import android.util.Log;

import com.solvolio.documents.contracts.proclaim.SignalDto;
import com.solvolio.utility.JsonUtility;

import java.util.HashMap;
import java.util.Map;

public final class SignalsUtility
{
    private static final String TAG = SignalsUtility.class.getName();

    /**
     * Maps wire names to kinds. Both "LogosReference" and "Logos4Reference" map to LogosReference,
     * so either name yields a LogosReferenceSignal, while saveToString writes the kind back as
     * "LogosReference".
     */
    private static final Map<String, SignalKind> s_parameterNamesToKinds = new HashMap<String, SignalKind>()
    {
        {
            put("BibleReference", SignalKind.BibleReference);
            put("WebAddress", SignalKind.WebAddress);
            put("CalendarEvent", SignalKind.CalendarEvent);
            put("ContactCard", SignalKind.ContactCard);
            put("LogosReference", SignalKind.LogosReference);
            put("Logos4Reference", SignalKind.LogosReference);
            put("DonationRequest2", SignalKind.DonationRequest2);
            put("Survey", SignalKind.Survey);
        }
    };

    public static Signal createSignal(String json)
    {
        SignalDto data = JsonUtility.fromJson(json, SignalDto.class);
        if (data == null) {
            Log.w(TAG, "Could not parse signal json: " + json);
            return null;
        }

        return createSignal(data);
    }

    public static Signal createSignal(SignalDto data)
    {
        // The lookup is exact and case-sensitive; for example, "survey" finds no kind here and the
        // method returns null.
        SignalKind kind = s_parameterNamesToKinds.get(data.signalKind);
        if (kind == null) {
            Log.w(TAG, "Unrecognized signal kind: " + data.signalKind);
            return null;
        }

        switch (kind) {
            case BibleReference:
                return new BibleReferenceSignal(data.id, data.parameters);
            case CalendarEvent:
                return new CalendarEventSignal(data.id, data.parameters);
            case ContactCard:
                return new ContactCardSignal(data.id, data.parameters);
            case DonationRequest2:
                return new DonationRequest2Signal(data.id, data.parameters);
            case LogosReference:
                return new LogosReferenceSignal(data.id, data.parameters);
            case WebAddress:
                return new WebAddressSignal(data.id, data.parameters);
            case Survey:
                return new SurveySignal(data.id, data.parameters);
        }

        // Reached only if a kind is added to SignalKind without a matching case above; each of the
        // seven current kinds returns before this point.
        throw new IllegalStateException();
    }

    public static SignalKind getSignalKindFromName(String signalKindName)
    {
        // Returns null for names that are not in the table.
        return s_parameterNamesToKinds.get(signalKindName);
    }

    private SignalsUtility() { }
}
