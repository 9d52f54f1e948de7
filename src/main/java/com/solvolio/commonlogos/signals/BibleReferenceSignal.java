/*
 * Typed view over a Bible reference signal's string parameters. getBibleReference prefers
 * RawReference, trying it first as a data type URI and then as US-English reference text.
 * Otherwise it parses the Reference text in the locale taken from ReferenceLanguage. Either way,
 * only a result that is an IBibleReference is returned. The other accessors return their parameter
 * as stored.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Strings;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.Locale;
import java.util.Map;

/**
 * A Bible reference signal. A "RawReference" is a data type reference that stands on its own; a
 * "Reference" is text in the language of the signal's Bible ("ReferenceLanguage").
 */
public final class BibleReferenceSignal extends Signal
{
    /**
     * Package-private, so instances come only from code in this package that supplies the
     * parameter map.
     */
    BibleReferenceSignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.BibleReference, parameters);
    }

    public String getDisplayText()
    {
        return getParameter("DisplayText");
    }

    public String getBibleResourceId()
    {
        return getParameter("BibleResourceId");
    }

    public boolean hasRawReference()
    {
        // An empty RawReference counts as absent, so the Reference text is used instead.
        return !Strings.isNullOrEmpty(getParameter("RawReference"));
    }

    /**
     * Returns null when there is no reference or it does not parse as a Bible reference.
     */
    public IBibleReference getBibleReference()
    {
        if (hasRawReference())
        {
            String rawReference = getParameter("RawReference");
            // A raw reference that does not load as a URI is retried as plain reference text.
            IDataTypeReference reference = DataTypeUtility.tryLoadReferenceFromUri(rawReference);
            if (reference == null)
                reference = parseReference(rawReference, Locale.US);
            // A reference of another data type yields null rather than a cast failure.
            return reference instanceof IBibleReference ? (IBibleReference) reference : null;
        }

        String referenceText = getParameter("Reference");
        // Null or empty text means there is no reference at all.
        if (Strings.isNullOrEmpty(referenceText))
            return null;
        IDataTypeReference reference = parseReference(referenceText, getReferenceLocale());
        return reference instanceof IBibleReference ? (IBibleReference) reference : null;
    }

    private static IDataTypeReference parseReference(String referenceText, Locale locale)
    {
        // Parsing goes through the Bible data type's format for the given locale, so the same text
        // can parse differently in different languages.
        return CommonDataTypes.getInstance().getBibleDataType().getFormatInfo(locale).parseReference(referenceText);
    }

    /**
     * The first of the Bible's languages, for example "es" from "es\ten"; US English when none is
     * given.
     */
    private Locale getReferenceLocale()
    {
        String languages = getParameter("ReferenceLanguage");
        if (Strings.isNullOrEmpty(languages))
            return Locale.US;
        // Trimming first keeps leading whitespace from producing an empty first token. Spaces,
        // tabs, commas and semicolons all separate entries, so "es, en" gives "es".
        String language = languages.trim().split("[\\s,;]+")[0];
        // A list that starts with a separator, such as ",es", or one that is only whitespace
        // yields an empty first token and falls back to US English.
        return language.isEmpty() ? Locale.US : Locale.forLanguageTag(language);
    }
}
