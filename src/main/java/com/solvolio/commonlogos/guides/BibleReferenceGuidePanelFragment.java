/*
 * Shared base for guide panels keyed by a Bible reference: it turns web responses and typed
 * queries into guide keys, builds URLs from those keys and produces favorites entries. Queries and
 * plain-text response parameters are parsed with the current-locale Bible reference format. A
 * query that will not parse becomes an UnparsedGuideKey rather than failing. createUrl flattens
 * either key type to a string and passes it to the subclass's createReferenceUrl, with the
 * useVersePicker argument set to whether the key was unparsed.
 */
package com.solvolio.commonlogos.guides;

import com.google.common.collect.ImmutableMap;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.guides.guidekey.GuideKeyManager;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ApplicationUtility;

import java.net.URI;

public abstract class BibleReferenceGuidePanelFragment extends WebViewGuidePanelFragment
{
    private static final String DATA_TYPE_REFERENCE = "dataTypeReference";
    private static final String REFERENCE = "reference";

    /**
     * Template name written into favorites entries, for example "ExegeticalGuide" from that
     * subclass.
     */
    private final String logos4GuideType;

    //region Implementation

    BibleReferenceGuidePanelFragment(GuideKeyManager guideKeyManager, String logos4GuideType)
    {
        super(guideKeyManager);
        this.logos4GuideType = logos4GuideType;
    }

    // region GuidePanelFragment

    @Override
    protected boolean hasVerseMapAction() {
        // Every panel derived from this class reports a verse-map action.
        return true;
    }

    @Override
    protected GuideKey parseGuideWebResponseContent(GuideKey existingGuideKey, ImmutableMap<String, String> contentParameters)
    {
        // Stays null when neither parameter yields a reference.
        GuideKey guideKey = null;

        IDataTypeReference refObject = null;

        if (contentParameters.containsKey(DATA_TYPE_REFERENCE))
        {
            String dataTypeRef = contentParameters.get(DATA_TYPE_REFERENCE);

            refObject = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                    .tryLoadReference (dataTypeRef);
        }

        // The plain reference text is a fallback. It is parsed only when dataTypeReference is
        // absent or failed to load.
        if (refObject == null && contentParameters.containsKey(REFERENCE))
        {
            refObject = CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo()
                    .parseReference(contentParameters.get(REFERENCE));
        }

        if (refObject != null)
        {
            guideKey = new ReferenceGuideKey(refObject);
        }

        return guideKey;
    }

    @Override
    protected void onStartParseGuideKeyForQuery(String query) {
        // The raw query is shown as the subtitle before it is parsed.
        setSubtitle(query);

        IDataTypeReference refObject = CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo()
                .parseReference(query);

        if (refObject != null)
        {
            finishParseGuideKeyForQuery (new ReferenceGuideKey(refObject));
        }
        else
        {
            // Unparseable text is kept verbatim, so a URL can still be built from it in createUrl.
            finishParseGuideKeyForQuery (new UnparsedGuideKey(query));
        }
    }

    @Override
    protected URI createUrl(GuideKey guideKey, String resourceId)
    {
        String referenceString;
        if (guideKey instanceof ReferenceGuideKey)
        {
            ReferenceGuideKey referenceGuideKey = (ReferenceGuideKey) guideKey;
            referenceString = referenceGuideKey.getReference().saveToString();
        }
        else if (guideKey instanceof UnparsedGuideKey)
        {
            UnparsedGuideKey unparsedGuideKey = (UnparsedGuideKey) guideKey;
            referenceString = unparsedGuideKey.getText();
        }
        else
        {
            // Any other key type, or null, is rejected. The message holds the key's saved form, or
            // the text "null".
            throw new IllegalArgumentException(""+(guideKey!=null?guideKey.save().toString():null));
        }

        // The third argument is true only for unparsed text.
        return createReferenceUrl(referenceString, resourceId, guideKey instanceof UnparsedGuideKey);
    }

    @Override
    protected ParametersDictionary getFavoritesDictionary() {
        ParametersDictionary favoritesDictionary = null;

        // Favorites are produced only for parsed references; other keys return null.
        if (getGuideKey() instanceof ReferenceGuideKey)
        {
            favoritesDictionary = new ParametersDictionary();
            // The entry with the empty name holds the favorite's type, the same way
            // GuideKey.create reads a key's type.
            favoritesDictionary.put("", "Guides");
            favoritesDictionary.put("TemplateName", logos4GuideType);

            ParametersDictionary keyDictionary = new ParametersDictionary();
            IDataTypeReference refObject = ((ReferenceGuideKey)getGuideKey()).getReference();
            if (refObject != null)
            {
                keyDictionary.put("ref", refObject.saveToString());
            }
            // The key dictionary is stored nested, in its string form.
            favoritesDictionary.put("Key", keyDictionary.toString());
        }
        return favoritesDictionary;
    }
    // endregion GuidePanelFragment

    // endregion Implementation

    protected abstract URI createReferenceUrl(String referenceString, String commaSeparatedResourceIds, boolean useVersePicker);
}
