/*
 * Lazily builds and hands out one shared list of the five Bible-text-only options, so every filter
 * registers its listeners on the same option objects.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.collect.Lists;

import java.util.List;

public class BibleTextOnlyUserVisualFilterOptions
{
    /**
     * Synchronized so that concurrent first calls build the list only once. Each option registers
     * a preference listener in its constructor, so a second build would leave extra listeners
     * registered.
     */
    public static synchronized List<BibleTextOnlyUserVisualFilterOption> getOptions()
    {
        if (s_options == null)
        {
            s_options = createOptions();
        }
        return s_options;
    }

    private static List<BibleTextOnlyUserVisualFilterOption> createOptions()
    {
        List<BibleTextOnlyUserVisualFilterOption> options = Lists.newArrayListWithCapacity(5);

        BibleTextOnlyUserVisualFilterOption option;

        // The arguments are the default for all resources and whether the option is inverse. Only
        // OneVersePerLine is not inverse, and only BibleTextFormatting defaults to enabled.
        option = new BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind.BibleTextFormatting, true, true);
        options.add(option);

        option = new BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind.ChapterVerseNumbers, false, true);
        options.add(option);

        option = new BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind.FootnoteIndicators, false, true);
        options.add(option);

        option = new BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind.NonBibleText, false, true);
        options.add(option);

        option = new BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind.OneVersePerLine, false, false);
        options.add(option);

        return options;
    }

    private static List<BibleTextOnlyUserVisualFilterOption> s_options;

    private BibleTextOnlyUserVisualFilterOptions()
    {
    }
}
