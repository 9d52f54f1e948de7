/*
 * Builds and reads app command dictionaries from resource URIs, guide links and panel kinds. The
 * resource-URI builders add optional keys on top of ResourcePanelUtility's base command. The guide
 * parser turns a link into a favorites entry whose key is made of the link's own parameters. The
 * panel-kind mapping and the lemma and word-number normalisers supply the strings those commands
 * carry, and all members are static.
 */
package com.solvolio.commonlogos.app;

import com.google.common.collect.ImmutableSet;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.ParametersDictionary;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Converts between the app's navigation data and "app commands": the parameters dictionaries that
 * describe what a worksheet section, a favorite or a link shows. The empty key holds the kind of
 * command ("Resource", "Guides", a document kind...).
 */
public final class Logos4AppCommandUtility
{
    /** The command kinds that open a document; their "Id" is the document id. */
    public static final Set<String> LOGOS_4_DOCUMENT_KINDS = ImmutableSet.of(
            "Clippings", "PassageList", "ReadingPlan", "Sermon", "PrayerList");

    /** The guide template names that a guide command may name. */
    private static final Set<String> GUIDE_TEMPLATE_NAMES = ImmutableSet.of(
            "BibleWordStudy", "ExegeticalGuide", "PassageGuide", "TextComparison", "TopicGuide");

    /**
     * A "Resource" command for the URI: "Id", and the "Position", "Reference", "art", "hw" and
     * "off" that the URI has.
     */
    public static ParametersDictionary parametersDictionaryFromLogosResUri(LogosResUri uri)
    {
        // The reference travels as its saveToString text; a URI without a reference passes null,
        // not an empty string.
        ParametersDictionary parameters = ResourcePanelUtility.createLogos4AppCommand(uri.getResourceId(), uri.getPosition(),
                uri.getReference() != null ? uri.getReference().saveToString() : null);

        // Each optional part is added only when the URI has it, so an absent part leaves no key
        // rather than an empty value; the offset is stored as its toString text.
        if (uri.getArticle() != null)
            parameters.put("art", uri.getArticle());
        if (uri.getHeadword() != null)
            parameters.put("hw", uri.getHeadword());
        if (uri.getOffset() != null)
            parameters.put("off", uri.getOffset().toString());

        return parameters;
    }

    /**
     * As {@link #parametersDictionaryFromLogosResUri}, plus the inline search, when there is one,
     * under the keys that InlineSearchAppCommand reads ("InlineSearchQuery", "ReferenceRangeTitle").
     */
    public static ParametersDictionary parametersDictionaryFromLogosResUriInlineSearch(LogosResUri uri, String inlineSearchQuery,
                                                                                      String inlineSearchReferenceRangeTitle)
    {
        ParametersDictionary parameters = parametersDictionaryFromLogosResUri(uri);

        // The reference range title only belongs with a query, so a title passed with a null query
        // is dropped.
        if (inlineSearchQuery != null)
        {
            parameters.put("InlineSearchQuery", inlineSearchQuery);
            if (inlineSearchReferenceRangeTitle != null)
                parameters.put("ReferenceRangeTitle", inlineSearchReferenceRangeTitle);
        }

        return parameters;
    }

    /**
     * Turns a guide link ("logos4:PassageGuide;ref=bible.43.3.16", or "logos4:Guides;TemplateName=...;...")
     * into a favorites dictionary: "" = "Guides", "TemplateName" and the guide key ("Key") made of
     * the link's other parameters. Null when the link names no known guide.
     */
    public static ParametersDictionary guideAppCommandToFavoritesDictonary(String url)
    {
        LogosUri logosUri = LogosUri.tryCreate(url);
        // Text that LogosUri cannot turn into a URI yields null here, and the method then returns
        // null instead of throwing.
        if (logosUri == null)
            return null;

        Map<String, String> parameters = logosUri.getParameters();
        String templateName = logosUri.getSegment();
        // Either the segment names the guide itself, or it is the generic Guides or Guide form in
        // any case and the TemplateName parameter names the guide; for example,
        // logos4:Guides;TemplateName=TopicGuide gives TopicGuide.
        if ("Guides".equalsIgnoreCase(templateName) || "Guide".equalsIgnoreCase(templateName))
            templateName = parameters.get("TemplateName");
        // The template name must match GUIDE_TEMPLATE_NAMES exactly, case included, so
        // passageguide is rejected even though Guides is matched in any case.
        if (templateName == null || !GUIDE_TEMPLATE_NAMES.contains(templateName))
            return null;

        ParametersDictionary key = new ParametersDictionary();
        // Every parameter except TemplateName goes into the key, so
        // logos4:PassageGuide;ref=bible.43.3.16 yields a key that holds only ref.
        for (Map.Entry<String, String> parameter : parameters.entrySet())
        {
            if (!"TemplateName".equalsIgnoreCase(parameter.getKey()))
                key.put(parameter.getKey(), parameter.getValue());
        }

        ParametersDictionary favoritesDictionary = new ParametersDictionary();
        favoritesDictionary.put("", "Guides");
        favoritesDictionary.put("TemplateName", templateName);
        // The key is stored as the key dictionary's string form, nested inside the favorites
        // dictionary.
        favoritesDictionary.put("Key", key.toString());
        return favoritesDictionary;
    }

    /**
     * The command kind of a panel kind and, for guides, the guide's template name: e.g.
     * ("Guides", "PassageGuide") or ("Resource", null).
     */
    public static Pair<String, String> getLogos4TypeFromReadingPanelKind(ReadingPanelKind panelKind)
    {
        // A null panel kind throws NullPointerException from the switch.
        switch (panelKind)
        {
            case PASSAGE_GUIDE:
                return new Pair<>("Guides", "PassageGuide");
            case EXEGETICAL_GUIDE:
                return new Pair<>("Guides", "ExegeticalGuide");
            case TEXT_COMPARISON_GUIDE:
                return new Pair<>("Guides", "TextComparison");
            // The word study panel maps to the template name BibleWordStudy, the name
            // GUIDE_TEMPLATE_NAMES uses.
            case WORD_STUDY_GUIDE:
                return new Pair<>("Guides", "BibleWordStudy");
            case TOPIC_GUIDE:
                return new Pair<>("Guides", "TopicGuide");
            // Of the non-guide kinds, ReadingPlan, Clippings, Sermon and PassageList are in
            // LOGOS_4_DOCUMENT_KINDS, so their commands identify a document by its Id.
            case READING_PLAN_DOCUMENT:
                return new Pair<>("ReadingPlan", null);
            case CLIPPINGS_DOCUMENT:
                return new Pair<>("Clippings", null);
            case SERMON_DOCUMENT:
                return new Pair<>("Sermon", null);
            case PASSAGE_LIST_DOCUMENT:
                return new Pair<>("PassageList", null);
            case NOTES_TNG:
                return new Pair<>("NotesTNG", null);
            case PRAYERS:
                return new Pair<>("Prayers", null);
            case FACTBOOK:
                return new Pair<>("Factbook", null);
            case SEARCH:
                return new Pair<>("Search", null);
            default:
                // RESOURCE, MEDIA_OVERVIEW and SINAI_TEST_WINDOW show a resource.
                return new Pair<>("Resource", null);
        }
    }

    /**
     * Lemmas are kept as data type references ("lemma.xxx"), the form word lookups produce; a
     * bare lemma gets the prefix.
     */
    public static String normaliseLemma(String lemma)
    {
        // Applying this twice adds no second prefix: "abc" becomes "lemma.abc", and "lemma.abc"
        // comes back unchanged.
        return lemma.startsWith("lemma.") ? lemma : "lemma." + lemma;
    }

    /**
     * Word numbers are kept as data type references ("wn.xxx"); a bare word number gets the
     * prefix.
     */
    public static String normaliseWordNumber(String wordNumber)
    {
        // Follows the same rule as normaliseLemma: "12" becomes "wn.12", and "wn.12" stays as it
        // is.
        return wordNumber.startsWith("wn.") ? wordNumber : "wn." + wordNumber;
    }

    private Logos4AppCommandUtility()
    {
    }
}
