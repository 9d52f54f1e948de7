/*
 * History entry for any guide panel. On top of the base item's title, worksheet section and
 * navigation data, it records the panel kind, an optional resource id and the guide key in its
 * saved string form. Entries round-trip through parameter dictionaries:
 * saveToParametersDictionaryCore writes PanelKind, ResourceId and GuideKey, the dictionary
 * constructor reads them back, and LOADER builds items from such dictionaries. Navigating to an
 * entry rebuilds the guide key with GuideKey.create and wraps it in reading-feature arguments for
 * the same panel kind and worksheet section. locationEquals compares only kind, resource id and
 * key, ignoring title and navigation id.
 */
package com.solvolio.commonlogos.guides;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.reading.GuidePanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ContextUtility;

public final class GuidePanelHistoryItem extends ReadingPanelHistoryItem
{
    //region Publics

    public static final ReadingPanelHistoryItemLoader LOADER = new ReadingPanelHistoryItemLoader(GuidePanelHistoryItem.class.getSimpleName()) {
        @Override
        public ReadingPanelHistoryItem load(ParametersDictionary parametersDictionary)
        {
            return new GuidePanelHistoryItem (parametersDictionary);
        }
    };

    public GuidePanelHistoryItem(String title, String worksheetSectionId, int navigationId, NavigationSource navigationSource, ReadingPanelKind panelKind, String resourceId, String guideKey)
    {
        super(title, worksheetSectionId, navigationId, navigationSource);
        this.m_panelKind = panelKind;
        this.m_resourceId = resourceId;
        // guideKey is the string form accepted by GuideKey.create, not a GuideKey object.
        this.m_guideKey = guideKey;
    }

    public ReadingPanelKind getPanelKind()
    {
        return this.m_panelKind;
    }

    public String getResourceId()
    {
        return this.m_resourceId;
    }

    public String getGuideKey()
    {
        return this.m_guideKey;
    }

    //region ReadingPanelHistoryItem

    @Override
    public boolean canNavigate()
    {
        // Items with no stored key cannot be navigated to, because getReadingFeatureArguments
        // parses that key.
        return this.m_guideKey != null;
    }

    @Override
    public ReadingFeatureArguments getReadingFeatureArguments()
    {
        // GuideKey.create throws for an unknown key type and returns null for a reference that no
        // longer loads.
        GuidePanelArguments guidePanelArgs = new GuidePanelArguments(null, GuideKey.create(this.m_guideKey), this.m_resourceId);
        return new ReadingFeatureArguments(this.m_panelKind, guidePanelArgs, getWorksheetSectionId());
    }

    @Override
    public Drawable getIcon(Context themedContext)
    {
        int drawableId;

        // Only the five guide kinds have icons; any other kind throws.
        switch (this.m_panelKind)
        {
            case EXEGETICAL_GUIDE:
                drawableId = R.drawable.ic_menu_exegetical_guide;
                break;
            case PASSAGE_GUIDE:
                drawableId = R.drawable.ic_menu_passage_guide;
                break;
            case WORD_STUDY_GUIDE:
                drawableId = R.drawable.ic_menu_bible_word_study;
                break;
            case TEXT_COMPARISON_GUIDE:
                drawableId = R.drawable.ic_menu_text_compare;
                break;
            case TOPIC_GUIDE:
                drawableId = R.drawable.ic_menu_topic_guide;
                break;
            default:
                throw new IllegalArgumentException(this.m_panelKind + " is not a GuidePanel");
        }

        Drawable icon = themedContext.getResources().getDrawable(drawableId);
        int tintColor = ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor);
        // MULTIPLY tints the drawable with the theme's history icon color.
        icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        return icon;
    }

    public boolean locationEquals(ReadingPanelHistoryItem obj)
    {
        boolean equals = false;

        if (this == obj)
        {
            equals = true;
        }
        else if (obj != null && GuidePanelHistoryItem.class.equals(obj.getClass()))
        {
            GuidePanelHistoryItem anotherItem = (GuidePanelHistoryItem)obj;

            // Objects.equal treats two nulls as equal, so items without a resource id match each
            // other.
            equals = Objects.equal(this.m_panelKind, anotherItem.m_panelKind) &&
                     Objects.equal(this.m_resourceId, anotherItem.m_resourceId) &&
                     Objects.equal(this.m_guideKey, anotherItem.m_guideKey);
        }

        return equals;
    }

    //endregion ReadingPanelHistoryItem

    //endregion Publics

    //region Privates

    private final ReadingPanelKind m_panelKind;
    private final String m_resourceId;
    private final String m_guideKey;

    //endregion Privates

    //region Overrides NamedParametersDictionary

    @Override
    protected String getName()
    {
        return  GuidePanelHistoryItem.class.getSimpleName();
    }

    //endregion Overrides NamedParametersDictionary

    //region Protecteds

    //region Overrides NamedParametersDictionary

    @Override
    protected void saveToParametersDictionaryCore(ParametersDictionary parametersDictionary)
    {
        super.saveToParametersDictionaryCore(parametersDictionary);
        // PanelKind is always written, as the enum name, so that valueOf can read it back.
        parametersDictionary.put("PanelKind", this.m_panelKind.name());

        // A null resource id or key is omitted rather than written.
        if (this.m_resourceId != null)
        {
            parametersDictionary.put("ResourceId", this.m_resourceId);
        }

        if (this.m_guideKey != null)
        {
            parametersDictionary.put("GuideKey", this.m_guideKey);
        }
    }

    //endregion Overrides NamedParametersDictionary

    //region Constructors

    public GuidePanelHistoryItem(ParametersDictionary parametersDictionary)
    {
        super(parametersDictionary);
        // valueOf throws if PanelKind is missing or is not a known kind name.
        this.m_panelKind = ReadingPanelKind.valueOf(parametersDictionary.get("PanelKind"));
        this.m_resourceId = parametersDictionary.get("ResourceId");
        this.m_guideKey = parametersDictionary.get("GuideKey");
    }

    //endregion Constructors

    //endregion Protecteds
}
