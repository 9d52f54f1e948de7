/*
 * Builds guide-panel arguments, together with the panel kind to show them in, from favorites
 * entries and app-command parameter maps. For guide favorites,
 * createFromLogos4FavoritesItemDictionary unpacks the template name and key and delegates to
 * createFromLogos4AppCommandDictionary; it builds text-comparison arguments itself from a stored
 * reference. Each factory returns a Pair of ReadingPanelKind and GuidePanelArguments, or null when
 * the input can't be mapped. On every path here the resulting arguments carry at most a guide key,
 * and the navigation arguments and resource id stay null.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.guides.GuideKey;
import com.solvolio.commonlogos.guides.ReferenceGuideKey;
import com.solvolio.commonlogos.guides.TopicGuideKey;
import com.solvolio.commonlogos.guides.WordGuideKey;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Map;

public class GuidePanelArguments extends ReadingPanelArguments {
    private static final String TAG = "GuidePanelArguments";

    private final ReadingPanelNavigationArguments m_panelNavigationArguments;
    private final GuideKey m_guideKey;
    private final String m_resourceId;

    /**
     * Creates arguments with no navigation arguments, guide key or resource id; the app-command
     * path uses these when a guide may open without a target.
     */
    public GuidePanelArguments() {
        this(null, null, null);
    }

    public GuidePanelArguments(
            ReadingPanelNavigationArguments panelNavigationArguments,
            GuideKey guideKey,
            String resourceId) {
        m_panelNavigationArguments = panelNavigationArguments;
        m_guideKey = guideKey;
        m_resourceId = resourceId;
    }

    /**
     * Returns null for a null dictionary, for an unrecognized kind, or for a comparison favorite
     * whose reference can't be loaded.
     */
    public static Pair<ReadingPanelKind, GuidePanelArguments> createFromLogos4FavoritesItemDictionary(
            ParametersDictionary favoritesItemDictionary) {
        if (favoritesItemDictionary == null) {
            return null;
        }

        // For a Guides favorite, the Key entry is itself parsed as a parameters dictionary and
        // empty parameters are allowed, so a favorite with no usable key still opens an empty
        // guide of its kind.
        if ("Guides".equals(favoritesItemDictionary.get(""))) {
            return createFromLogos4AppCommandDictionary(
                    favoritesItemDictionary.get("TemplateName"),
                    new ParametersDictionary(favoritesItemDictionary.get("Key")),
                    true);
        } else if ("ComparisonTool".equals(favoritesItemDictionary.get(""))) {
            // The reference string is loaded through the application context's data type manager,
            // not through the URI loader that the app-command path uses.
            Context context = ApplicationUtility.getApplicationContext();
            IDataTypeReference reference =
                    LogosServices.getDataTypeManager(context)
                            .tryLoadReference(favoritesItemDictionary.get("Reference"));

            ReferenceGuideKey guideKey = null;
            if (reference != null) {
                guideKey = new ReferenceGuideKey(reference);
            } else {
                Log.w(TAG, "Could not load TextComparison reference from favorites: "
                        + favoritesItemDictionary);
            }

            // This is reached with a key only when the load succeeded; a failed load logs above
            // and falls through to the final null.
            if (guideKey != null) {
                return Pair.create(
                        ReadingPanelKind.TEXT_COMPARISON_GUIDE,
                        new GuidePanelArguments(null, guideKey, null));
            }
        }

        return null;
    }

    /**
     * Maps a guide kind name and its parameters to a panel kind and guide key. When
     * allowEmptyParameters is false, a kind whose key can't be built yields null; when it is true,
     * most kinds fall back to empty arguments. For example, PassageGuide with an unloadable ref
     * and allowEmptyParameters true logs a warning and returns PASSAGE_GUIDE with empty arguments.
     * An unknown kind name leaves panelKind null, so the result is null.
     */
    public static Pair<ReadingPanelKind, GuidePanelArguments> createFromLogos4AppCommandDictionary(
            String guideKindName,
            Map<String, String> parameters,
            boolean allowEmptyParameters) {
        if (guideKindName == null || parameters == null) {
            return null;
        }

        ReadingPanelKind panelKind = null;
        GuideKey guideKey = null;

        if ("BibleWordStudy".equals(guideKindName)) {
            panelKind = ReadingPanelKind.WORD_STUDY_GUIDE;

            String documentId = parameters.get("word");
            String wordId = parameters.get("lemma");
            String morphology = parameters.get("wordNumber");

            // A word key needs the word or lemma parameter; wordNumber alone is not enough and is
            // passed along only as the third key part.
            if (documentId != null || wordId != null) {
                guideKey = new WordGuideKey(documentId, wordId, morphology);
            }
        } else if ("PassageGuide".equals(guideKindName)) {
            panelKind = ReadingPanelKind.PASSAGE_GUIDE;

            String referenceUri = parameters.get("ref");
            // The ref parameter is loaded from its URI only when present; a null or unparseable
            // value leaves reference null.
            IDataTypeReference reference = referenceUri == null
                    ? null
                    : DataTypeUtility.tryLoadReferenceFromUri(referenceUri);

            if (reference != null) {
                guideKey = new ReferenceGuideKey(reference);
            } else if (referenceUri != null || !allowEmptyParameters) {
                Log.w(TAG, "Could not load PassageGuide reference from parameters: "
                        + referenceUri);
            }
        } else if ("TopicGuide".equals(guideKindName)) {
            panelKind = ReadingPanelKind.TOPIC_GUIDE;

            String referenceUri = parameters.get("ref");
            IDataTypeReference reference = referenceUri == null
                    ? null
                    : DataTypeUtility.tryLoadReferenceFromUri(referenceUri);

            if (reference != null) {
                guideKey = new TopicGuideKey(reference);
            } else if (referenceUri != null || !allowEmptyParameters) {
                Log.w(TAG, "Could not load TopicGuide reference from parameters: "
                        + referenceUri);
            }
        } else if ("ExegeticalGuide".equals(guideKindName)) {
            panelKind = ReadingPanelKind.EXEGETICAL_GUIDE;

            String referenceUri = parameters.get("ref");
            IDataTypeReference reference = referenceUri == null
                    ? null
                    : DataTypeUtility.tryLoadReferenceFromUri(referenceUri);
            if (reference != null) {
                guideKey = new ReferenceGuideKey(reference);
            } else if (referenceUri != null || !allowEmptyParameters) {
                Log.w(TAG, "Could not load ExegeticalGuide reference from parameters: "
                        + referenceUri);
            }
        } else if ("TextComparison".equals(guideKindName)) {
            panelKind = ReadingPanelKind.TEXT_COMPARISON_GUIDE;

            String referenceUri = parameters.get("ref");
            IDataTypeReference reference = referenceUri == null
                    ? null
                    : DataTypeUtility.tryLoadReferenceFromUri(referenceUri);
            if (reference != null) {
                guideKey = new ReferenceGuideKey(reference);
            } else if (referenceUri != null || !allowEmptyParameters) {
                Log.w(TAG, "Could not load ExegeticalGuide reference from parameters: "
                        + referenceUri);
                // Unlike the other kinds, text comparison returns here, so a ref that was given
                // but can't be loaded yields null even when empty parameters are allowed.
                return null;
            }
        }

        // Without a key, empty arguments are made only when allowed; otherwise arguments stays
        // null and so does the result.
        GuidePanelArguments arguments = null;
        if (guideKey != null) {
            arguments = new GuidePanelArguments(null, guideKey, null);
        } else if (allowEmptyParameters) {
            arguments = new GuidePanelArguments();
        }

        return panelKind != null && arguments != null ? Pair.create(panelKind, arguments) : null;
    }

    public ReadingPanelNavigationArguments getPanelNavigationArguments() {
        return m_panelNavigationArguments;
    }

    public GuideKey getGuideKey() {
        return m_guideKey;
    }

    public String getResourceId() {
        return m_resourceId;
    }
}
