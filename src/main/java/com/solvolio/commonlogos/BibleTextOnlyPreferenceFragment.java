/*
 * Builds, in code rather than from XML, a preference screen of five checkboxes that turn the Bible
 * text-only display filters on or off for one resource. onCreate reads the required "ResourceId"
 * argument and indexes the available filter options by kind. It then adds each checkbox through
 * createCheckBoxPreference, which takes the option's current state for that resource. The
 * checkboxes are not persisted themselves; each change goes straight to the option's setEnabled,
 * and its boolean result decides whether the checkbox takes the new state.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.google.common.collect.Maps;
import com.solvolio.digitallibrary.visualmarkup.BibleTextOnlyUserVisualFilterOption;
import com.solvolio.digitallibrary.visualmarkup.BibleTextOnlyUserVisualFilterOptionKind;
import com.solvolio.digitallibrary.visualmarkup.BibleTextOnlyUserVisualFilterOptions;

import java.util.Map;

/**
 * Provides a preference fragment that shows the Bible text-only specific display options.
 */
public class BibleTextOnlyPreferenceFragment extends PreferenceFragment {

    /**
     * Filled once in onCreate and keyed by kind so each checkbox factory can find its option; if
     * two options share a kind, the later one in getOptions order replaces the earlier.
     */
    private Map<BibleTextOnlyUserVisualFilterOptionKind, BibleTextOnlyUserVisualFilterOption> m_optionsMap;
    /**
     * The resource whose filter settings are shown and changed; every checkbox reads and writes
     * its option against this id.
     */
    private String m_resourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen starts empty and is installed before anything is added, since every
        // preference here is created in code.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(preferenceScreen);

        Bundle arguments = getArguments();
        m_resourceId = arguments.getString("ResourceId");
        // A missing id stops creation at once, before any checkbox could be bound to no resource.
        if (m_resourceId == null) {
            throw new IllegalStateException("BibleTextOnlyPreferenceFragment must be associated with a resourceId");
        }

        // Must be built before the checkboxes are created, because createCheckBoxPreference looks
        // each kind up in this map.
        m_optionsMap = Maps.newHashMap();
        for (BibleTextOnlyUserVisualFilterOption option : BibleTextOnlyUserVisualFilterOptions.getOptions()) {
            m_optionsMap.put(option.getKind(), option);
        }

        // The order of these calls is the order the checkboxes appear on screen.
        preferenceScreen.addPreference(createBibleTextFormattingPreference());
        preferenceScreen.addPreference(createChapterVerseNumbersPreference());
        preferenceScreen.addPreference(createFootnoteIndicatorsPreference());
        preferenceScreen.addPreference(createNonBibleTextPreference());
        preferenceScreen.addPreference(createOneVersePerLinePreference());
    }

    private CheckBoxPreference createBibleTextFormattingPreference() {
        return createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind.BibleTextFormatting,
                                        R.string.view_settings_bible_text_formatting,
                                        R.string.view_settings_do_show_bible_text_formatting);
    }

    private CheckBoxPreference createChapterVerseNumbersPreference() {
        return createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind.ChapterVerseNumbers,
                                        R.string.view_settings_chapter_verse_numbers,
                                        R.string.view_settings_do_show_chapter_verse_numbers);
    }

    private CheckBoxPreference createFootnoteIndicatorsPreference() {
        return createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind.FootnoteIndicators,
                                        R.string.view_settings_footnote_indicators,
                                        R.string.view_settings_do_show_footnote_indicators);
    }

    private CheckBoxPreference createNonBibleTextPreference() {
        return createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind.NonBibleText,
                                        R.string.view_settings_non_bible_text,
                                        R.string.view_settings_do_show_non_bible_text);
    }

    private CheckBoxPreference createOneVersePerLinePreference() {
        return createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind.OneVersePerLine,
                                        R.string.view_settings_one_verse_per_line,
                                        R.string.view_settings_do_show_one_verse_per_line);
    }

    /**
     * Every kind passed here needs an option in the map; a missing kind yields null and the
     * isEnabledForResourceId call then throws.
     */
    private CheckBoxPreference createCheckBoxPreference(BibleTextOnlyUserVisualFilterOptionKind optionKind, int titleResId, int summaryResId) {
        BibleTextOnlyUserVisualFilterOption option = m_optionsMap.get(optionKind);

        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        // Not persisted, so nothing is written to shared preferences; the option holds the real
        // setting, and the initial check mark is read from it below.
        preference.setPersistent(false);
        preference.setTitle(titleResId);
        preference.setSummary(summaryResId);
        preference.setChecked(option.isEnabledForResourceId(m_resourceId));
        preference.setOnPreferenceChangeListener(createOnPreferenceChangeListener(option, m_resourceId));

        return preference;
    }

    /**
     * Static, and captures only the option and resource id, so the listener keeps no reference to
     * the fragment.
     */
    private static Preference.OnPreferenceChangeListener createOnPreferenceChangeListener(final BibleTextOnlyUserVisualFilterOption option, final String resourceId) {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference passes a Boolean here; returning true lets the checkbox
                // show newValue, false leaves it unchanged.
                return option.setEnabled((Boolean)newValue, resourceId);
            }
        };
    }
}
