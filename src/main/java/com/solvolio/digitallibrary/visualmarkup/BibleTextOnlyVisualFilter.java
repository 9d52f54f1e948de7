/*
 * Applies the Bible-text-only options to one resource's display by turning display features on or
 * off before markup is generated, instead of marking individual positions. Each instance
 * subscribes to every shared option's change notifications and raises its own change event only
 * when the notified IDs include its resource. Close unsubscribes; until then, the shared options
 * keep referencing the filter.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.collect.ImmutableMap;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettings.DisplayFeature;
import com.solvolio.utility.RunnableOfT;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class BibleTextOnlyVisualFilter extends VisualFilter
{
    static
    {
        // Every option kind currently has a display feature here, but preGenerateMarkupForTarget
        // still skips any kind without an entry.
        s_optionKindToFeatureMap = new ImmutableMap.Builder<BibleTextOnlyUserVisualFilterOptionKind, DisplayFeature>()
                .put(BibleTextOnlyUserVisualFilterOptionKind.BibleTextFormatting, DisplayFeature.REMOVE_BIBLE_TEXT_FORMATTING)
                .put(BibleTextOnlyUserVisualFilterOptionKind.ChapterVerseNumbers, DisplayFeature.HIDE_CHAPTER_VERSE_NUMBERS)
                .put(BibleTextOnlyUserVisualFilterOptionKind.FootnoteIndicators, DisplayFeature.HIDE_FOOTNOTE_INDICATORS)
                .put(BibleTextOnlyUserVisualFilterOptionKind.NonBibleText, DisplayFeature.HIDE_NON_BIBLE_TEXT)
                .put(BibleTextOnlyUserVisualFilterOptionKind.OneVersePerLine, DisplayFeature.SHOW_VERSIFIED_PARAGRAPHS)
                .build();
    }

    public BibleTextOnlyVisualFilter(String resourceId)
    {
        m_resourceId = resourceId;
        m_changedListener = new RunnableOfT<List<String>>()
        {
            @Override
            public void run(List<String> changedResourceIds)
            {
                // Options report the list of IDs whose state changed, so edits made for other
                // resources are ignored here.
                if (changedResourceIds.contains(m_resourceId))
                {
                    raiseChanged();
                }
            }
        };

        List<BibleTextOnlyUserVisualFilterOption> options = BibleTextOnlyUserVisualFilterOptions.getOptions();
        for (BibleTextOnlyUserVisualFilterOption option : options) {
            option.addChangedListener(m_changedListener);
        }
    }

    @Override
    public void generateMarkupForTarget(ResourceMarkupTarget target)
    {
        // Don't need to provide per-position markup for Bible Text Only filter
    }

    @Override
    public void preGenerateMarkupForTarget(ResourceDisplay resourceDisplay)
    {
        String resourceId = resourceDisplay.getResource().getResourceId();
        EnumSet<DisplayFeature> enabledDisplayFeatures = resourceDisplay.getEnabledDisplayFeatures();

        List<BibleTextOnlyUserVisualFilterOption> options = BibleTextOnlyUserVisualFilterOptions.getOptions();
        for (BibleTextOnlyUserVisualFilterOption option : options)
        {
            DisplayFeature displayFeature = s_optionKindToFeatureMap.get(option.getKind());
            if (displayFeature == null)
            {
                // There is no resource display feature equivalent to this filter option
                continue;
            }

            // An inverse option turns its feature on when the option is disabled for the resource.
            // For example, ChapterVerseNumbers is inverse with the default false. For a resource
            // without an exception the option is off, so false != true gives true and
            // HIDE_CHAPTER_VERSE_NUMBERS is added.
            boolean optionWouldBeEnabled = option.isEnabledForResourceId(resourceId) != option.isInverse();
            if (optionWouldBeEnabled)
            {
                enabledDisplayFeatures.add(displayFeature);
            }
            else
            {
                enabledDisplayFeatures.remove(displayFeature);
            }
        }

        // Passing the edited set back through the setter lets the display act on it whether or not
        // the getter returned its own set.
        resourceDisplay.setEnabledDisplayFeatures(enabledDisplayFeatures);
    }

    @Override
    public void close()
    {
        List<BibleTextOnlyUserVisualFilterOption> options = BibleTextOnlyUserVisualFilterOptions.getOptions();
        for (BibleTextOnlyUserVisualFilterOption option : options) {
            // The options are shared and outlive this filter, so without this removal they would
            // keep calling the closed filter's listener.
            option.removeChangedListener(m_changedListener);
        }

        super.close();
    }

    // Maps each filter option kind to the resource display feature it turns on or off
    // when markup is pre-generated for a resource display.
    private static final Map<BibleTextOnlyUserVisualFilterOptionKind, DisplayFeature> s_optionKindToFeatureMap;

    private final String m_resourceId;
    private final RunnableOfT<List<String>> m_changedListener;
}
