/*
 * Builds the settings screen in code when the fragment is created, choosing its rows from the
 * fragment arguments and the product configuration. newInstance packs the arguments. onCreate
 * reads them back and fills a root screen with categories: either the few rows flagged in
 * SettingsToDisplay, or the full display list plus toggles for one resource. Most rows persist
 * under their key in the default shared preferences, while the resource toggles skip persistence
 * and write straight to a visual filter. Listeners registered at the end of onCreate keep
 * summaries, enabled states and the text preview in step with changes, and onDestroy removes every
 * listener this fragment added.
 */
package com.solvolio.commonlogos.preferredbible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.BibleTextOnlyPreferenceActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingReminder;
import com.solvolio.commonlogos.ReadingReminderPreferenceActivity;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.SettingsToDisplay;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.app.LibraryFilter;
import com.solvolio.commonlogos.communitynotes.CommunityNotesUserVisualFilter;
import com.solvolio.commonlogos.view.OurListPreference;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.digitallibrary.LibraryUpdateKind;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.BibleTextOnlyUserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.LexiconReformattingUserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.NotesUserVisualFilter;
import com.solvolio.notes.view.SelectHighlightNotebookFragment;
import com.solvolio.notes.viewpresenter.SelectHighlightNotebookPresenter;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.FloatSeekBarPreference;
import com.solvolio.utility.android.LogosRichTextViewPreference;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.SeekBarPreference;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Keeps the rows whose summary, enabled state or preview changes after creation, and the listeners
 * it registers, so that later callbacks and onDestroy can reach them.
 */
public final class LogosPreferenceFragment extends PreferenceFragment
{
    /**
     * Bundle keys written by newInstance and read by onCreate; both sides must use the same
     * strings.
     */
    private static final String AppSettings = "AppSettings";
    private static final String ResourceId = "ResourceId";
    private static final String SettingsToDisplay = "SettingsToDisplay";

    /**
     * Decides whether the preferred Bible chooser, the optional library filter and the red-letter
     * rows appear.
     */
    private ProductConfiguration m_productConfiguration;

    /**
     * Supplies the current fonts, scrolling mode and theme colors used for initial values, and
     * raises the digital-library setting events that m_settingsChanged listens to.
     */
    private SettingsModel m_settingsModel;

    /**
     * Set by createTextPreviewPreference; the font, text size, line spacing and red-letter
     * handlers redraw it, so it must exist before those rows are built.
     */
    private LogosRichTextViewPreference m_textViewPreference;

    /**
     * Assigned only when createPreferredBiblePreference runs, which happens only in the
     * app-settings category when the product has a chooser.
     */
    private Preference m_preferredBiblePreference;

    /**
     * Enabled only while the scrolling view is off; onCreate sets this state first and the
     * SCROLLING_READ_VIEW branch of the listener updates it afterwards.
     */
    private CheckBoxPreference m_inlineFootnotes;

    private ListPreference m_maxColumnPreference;

    /**
     * Its summary shows the default notebook title and is reloaded when HIGHLIGHT_NOTEBOOK
     * changes.
     */
    private Preference m_selectHighlightNotebookPreference;

    /**
     * Kept together with its listener so onDestroy can detach the listener from the same filter
     * instance; both stay null unless the Bible-text-only row was built.
     */
    private BibleTextOnlyUserVisualFilter m_bibleTextOnlyUserVisualFilter;

    private RunnableOfT<List<String>> m_bibleTextOnlyChangeListener;

    /**
     * Registered separately by createReadingReminderPreference, so onDestroy unregisters it only
     * when that row was created.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_readingReminderPreferenceChangeListener;

    /**
     * Reacts to writes in the default shared preferences by updating the rows that depend on the
     * changed key; keys not handled here are ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener m_preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            if (key.equals("WORDS_OF_CHRIST_RED"))
            {
                // The fallback of true matches the default given to the red-letter checkbox, so an
                // unset value previews as red letters.
                m_textViewPreference.refreshText(prefs.getBoolean(key, true));
            }
            else if (key.equals("PREFERRED_BIBLE"))
            {
                // The title comes from PreferredBibleFragment rather than from the stored value,
                // so the summary shows a readable name.
                m_preferredBiblePreference.setSummary(PreferredBibleFragment.getPreferredBibleTitle());
            }
            else if (key.equals("HIGHLIGHT_NOTEBOOK"))
            {
                m_selectHighlightNotebookPreference.setSummary(
                        SelectHighlightNotebookPresenter.Companion.getDefaultNotebookTitle());
            }
            else if (key.equals("SCROLLING_READ_VIEW"))
            {
                // The fallback of true matches the scrolling checkbox default. For example, when
                // scrolling is turned off the value is false, so the inline footnotes and column
                // rows both become enabled.
                boolean isScrolling = prefs.getBoolean(key, true);
                m_inlineFootnotes.setEnabled(!isScrolling);
                m_maxColumnPreference.setEnabled(!isScrolling);
            }
            else if (key.equals("OPTIONAL_LIBRARY_FILTER"))
            {
                // Toggling the optional library filter starts a normal library update, so the
                // catalog reflects the new filter.
                CommonLogosServices.getLibraryCatalog().startUpdatingLibrary(LibraryUpdateKind.NORMAL, true);
            }
        }
    };

    /**
     * Listens to the settings model and handles only the reading theme; every other setting is
     * ignored here.
     */
    private final ResourceDisplaySettings.OnDigitalLibrarySettingChanged m_settingsChanged =
            new ResourceDisplaySettings.OnDigitalLibrarySettingChanged()
    {
        @Override
        public void settingChanged(ResourceDisplaySettings.DigitalLibrarySettings setting)
        {
            if (setting == ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME)
            {
                // Relaunches the host activity with its own intent and finishes the current one,
                // so the screen is rebuilt and drawn in the newly chosen theme.
                startActivity(getActivity().getIntent());
                getActivity().finish();
            }
        }
    };


    /**
     * The only way the arguments reach onCreate; settingsToDisplay may be null, which selects the
     * full display list.
     */
    public static LogosPreferenceFragment newInstance(boolean showApplicationSettings, String resourceId,
                                                      boolean forceScrollView, SettingsToDisplay settingsToDisplay)
    {
        Bundle args = new Bundle();
        args.putBoolean(AppSettings, showApplicationSettings);
        args.putString(ResourceId, resourceId);
        args.putParcelable(SettingsToDisplay, settingsToDisplay);
        LogosPreferenceFragment fragment = new LogosPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        // A missing key reads as false, which leaves out the app-settings category.
        boolean showAppSettings = arguments.getBoolean(AppSettings);
        final String resourceId = arguments.getString(ResourceId);
        SettingsToDisplay settingsToDisplay = (SettingsToDisplay)arguments.getParcelable(SettingsToDisplay);

        getActivity().setTitle(R.string.settings);

        m_productConfiguration = CommonLogosServices.getProductConfiguration();
        m_settingsModel = LogosServices.getSettingsModel(getActivity().getApplicationContext());

        // The whole hierarchy is built in code on a new root screen, so the order of the
        // addPreference calls below is the order shown on screen.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);

        // The app-level category holds the color scheme, the optional preferred Bible and library
        // filter rows, and the reading reminder.
        if (showAppSettings)
        {
            PreferenceCategory appSettings = createPreferenceCategory(R.string.app_settings);
            root.addPreference(appSettings);

            appSettings.addPreference(createColorSchemePreference());
            if (m_productConfiguration.hasPreferredBibleChooser())
                appSettings.addPreference(createPreferredBiblePreference());

            LibraryFilter optionalLibraryFilter = m_productConfiguration.getOptionalLibraryFilter();
            if (optionalLibraryFilter != null)
                appSettings.addPreference(createLibraryFilterPreference(optionalLibraryFilter));

            appSettings.addPreference(createReadingReminderPreference());
        }

        PreferenceCategory displaySettings = createPreferenceCategory(R.string.display_settings);
        root.addPreference(displaySettings);

        // Subset mode shows only the flagged display rows and no resource category, then returns
        // early. It repeats the listener registration at the end of onCreate, because the return
        // skips that code.
        if (settingsToDisplay != null)
        {
            // The preview is added whenever font or size is shown: the font handler redraws it,
            // and createTextScalePreference fails its null check without it.
            if (settingsToDisplay.getPrimaryFont() || settingsToDisplay.getTextScale())
            {
                displaySettings.addPreference(createTextPreviewPreference());
            }

            if (settingsToDisplay.getPrimaryFont())
            {
                displaySettings.addPreference(createPrimaryFontPreference());
            }

            if (settingsToDisplay.getTextScale())
            {
                displaySettings.addPreference(createTextScalePreference());
            }

            // In this mode the theme flag adds its own color-scheme row to the display category.
            if (settingsToDisplay.getTheme())
            {
                displaySettings.addPreference(createColorSchemePreference());
            }

            if (settingsToDisplay.getKeepDisplayOn())
            {
                displaySettings.addPreference(createKeepScreenOnPreference());
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            preferences.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);
            m_settingsModel.addOnSettingChanged(m_settingsChanged);
            // Stops here, so the full display list and the per-resource category below are
            // skipped.
            return;
        }

        // The preview is added first because createTextScalePreference and
        // createLineSpacingPreference both require m_textViewPreference to be set.
        displaySettings.addPreference(createTextPreviewPreference());
        displaySettings.addPreference(createPrimaryFontPreference());
        displaySettings.addPreference(createGreekFontPreference());
        displaySettings.addPreference(createHebrewFontPreference());
        displaySettings.addPreference(createTextScalePreference());
        displaySettings.addPreference(createLineSpacingPreference());
        displaySettings.addPreference(createMarginTypePreference());

        // When the app category exists it already holds the color scheme, so the row goes here
        // only otherwise; this way it appears once.
        if (!showAppSettings)
            displaySettings.addPreference(createColorSchemePreference());

        if (m_productConfiguration.isBibleApp())
            displaySettings.addPreference(createRedLetterPreference());

        displaySettings.addPreference(createScrollingViewPreference());
        // The scrolling state is read once to set the initial enabled state of the next two rows;
        // later changes arrive through the SCROLLING_READ_VIEW branch of the listener.
        boolean isScrolling = m_settingsModel.getIsScrollingReadView();
        displaySettings.addPreference(createInlineFootnotesPreference(isScrolling));
        displaySettings.addPreference(createMaxColumnsPreference(isScrolling));

        displaySettings.addPreference(createSwipeToHighlightPreference());
        displaySettings.addPreference(createSelectHighlightNotebookPreference());

        displaySettings.addPreference(createExpandSelectionsPreference());

        displaySettings.addPreference(createAutomaticWordLookupPreference());
        displaySettings.addPreference(createKeepScreenOnPreference());
        displaySettings.addPreference(createFeedbackLevelPreference());

        displaySettings.addPreference(createReportTyposPreference());

        // The resource category is added whenever a resource id is given, even if none of the
        // filters below turns out to be visible for that resource.
        if (resourceId != null)
        {
            PreferenceCategory resourceSettings =
                    createPreferenceCategory(R.string.view_settings_category_resource);
            root.addPreference(resourceSettings);

            VisualFilterManager manager = VisualFilterManager.getInstance();

            BibleTextOnlyUserVisualFilter bibleTextOnlyFilter = manager.getBibleTextOnlyUserVisualFilter();
            // Each filter row appears only when the manager returns that filter and the filter
            // reports itself visible for this resource.
            if (bibleTextOnlyFilter != null && bibleTextOnlyFilter.isVisibleForResource(resourceId, null))
            {
                // The full arguments bundle is passed on, so the Bible-text-only activity receives
                // the same resource id and flags.
                resourceSettings.addPreference(createBibleTextOnlyPreference(getActivity(), arguments,
                        bibleTextOnlyFilter, resourceId));
            }

            NotesUserVisualFilter notesFilter = manager.getNotesUserVisualFilter();
            if (notesFilter != null && notesFilter.isVisibleForResource(resourceId, null))
                resourceSettings.addPreference(createShowNotesPreference(notesFilter, resourceId));

            CommunityNotesUserVisualFilter communityNotesFilter = manager.getCommunityNotesUserVisualFilter();
            if (communityNotesFilter != null && communityNotesFilter.isVisibleForResource(resourceId, null))
                resourceSettings.addPreference(createShowCommunityNotesPreference(communityNotesFilter, resourceId));

            LexiconReformattingUserVisualFilter reformattingFilter =
                    manager.getLexiconReformattingUserVisualFilter();
            if (reformattingFilter != null && reformattingFilter.isVisibleForResource(resourceId, null))
            {
                resourceSettings.addPreference(createShowLexiconReformattingPreference(reformattingFilter,
                        resourceId));
            }
        }

        // Registered only after every row field is assigned, because the listener dereferences
        // those fields.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);
        m_settingsModel.addOnSettingChanged(m_settingsChanged);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Records a screen view for "/settings" each time the fragment starts, not only on first
        // creation.
        TrackerUtility.sendView("/settings");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Undoes the two registrations made in onCreate, on the same default preferences and
        // settings model.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(m_preferenceChangeListener);
        m_settingsModel.removeOnSettingChanged(m_settingsChanged);

        // Detaches the filter listener so the filter no longer calls into this fragment once it is
        // destroyed.
        if (m_bibleTextOnlyUserVisualFilter != null)
        {
            m_bibleTextOnlyUserVisualFilter.removeResourceSettingsChangedListener(m_bibleTextOnlyChangeListener);
            m_bibleTextOnlyChangeListener = null;
            m_bibleTextOnlyUserVisualFilter = null;
        }

        // The reading-reminder listener is removed from the same default preferences object it was
        // registered on.
        if (m_readingReminderPreferenceChangeListener != null)
        {
            preferences.unregisterOnSharedPreferenceChangeListener(m_readingReminderPreferenceChangeListener);
            m_readingReminderPreferenceChangeListener = null;
        }
    }

    private PreferenceCategory createPreferenceCategory(int titleResourceId)
    {
        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle(titleResourceId);
        return category;
    }

    /**
     * Builds a plain row that opens BibleTextOnlyPreferenceActivity, with a summary that shows on
     * or off for this resource. It also listens to the filter, so changes made in that activity
     * refresh the summary when the user comes back.
     */
    private Preference createBibleTextOnlyPreference(Activity activity, Bundle arguments,
                                                     final BibleTextOnlyUserVisualFilter bibleTextOnlyFilter,
                                                     final String resourceId)
    {
        final Preference bibleTextOnlyPreference = new Preference(activity);
        bibleTextOnlyPreference.setTitle(R.string.view_settings_bible_text_only);
        // Not persisted: the state lives in the filter for this resource, not in shared
        // preferences.
        bibleTextOnlyPreference.setPersistent(false);
        bibleTextOnlyPreference.setDefaultValue(bibleTextOnlyFilter.isEnabledForResource(resourceId));
        Intent intent = new Intent(activity, BibleTextOnlyPreferenceActivity.class);
        intent.putExtras(arguments);
        bibleTextOnlyPreference.setIntent(intent);
        bibleTextOnlyPreference.setOnPreferenceChangeListener(createOnPreferenceChangeListener(bibleTextOnlyFilter, resourceId));

        m_bibleTextOnlyUserVisualFilter = bibleTextOnlyFilter;
        m_bibleTextOnlyChangeListener = new RunnableOfT<List<String>>()
        {
            @Override
            public void run(List<String> updatedResourceIds)
            {
                // Only updates that include this resource matter; for example, updated ids ["a",
                // "b"] with resourceId "b" refresh the summary, while ["a"] alone does nothing.
                if (updatedResourceIds.contains(resourceId))
                    updateBibleTextOnlyPreference(bibleTextOnlyPreference, bibleTextOnlyFilter, resourceId);
            }
        };

        // The summary is set once before the listener is attached, so it is correct even if no
        // update ever arrives.
        updateBibleTextOnlyPreference(bibleTextOnlyPreference, bibleTextOnlyFilter, resourceId);
        bibleTextOnlyFilter.addResourceSettingsChangedListener(m_bibleTextOnlyChangeListener);

        return bibleTextOnlyPreference;
    }

    private void updateBibleTextOnlyPreference(Preference preference, UserVisualFilter filter, String resourceId)
    {
        // The summary text is chosen from the filter's current state for the resource, not from
        // any stored preference value.
        preference.setSummary(filter.isEnabledForResource(resourceId) ?
                R.string.view_settings_bible_text_only_on : R.string.view_settings_bible_text_only_off);
    }

    private Preference createColorSchemePreference()
    {
        final String systemName = "SYSTEM";
        int entryArray = R.array.settings_color_names_preference;
        int valueArray = R.array.settings_color_values_preference;
        String currentValue = "NORMAL";
        // Above P means API 29 and later. There the lists include a system theme option, and
        // that option becomes the default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) // Enable system theme only on Android Q+
        {
            entryArray = R.array.settings_color_names_preference_q;
            valueArray = R.array.settings_color_values_preference_q;
            currentValue = systemName;
        }
        // The key is the READ_THEME enum name, the same setting that m_settingsChanged treats as a
        // theme change; the default is NORMAL, or SYSTEM on newer releases.
        return createListPreference(ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME.name(),
                currentValue, R.string.color_scheme, entryArray, valueArray);
    }

    /**
     * Builds a row whose click opens the preferred Bible dialog when a network connection exists
     * and otherwise shows a short toast; the click is reported as handled either way.
     */
    private Preference createPreferredBiblePreference()
    {
        m_preferredBiblePreference = new Preference(getActivity());
        m_preferredBiblePreference.setTitle(R.string.preferred_bible);
        m_preferredBiblePreference.setKey("PREFERRED_BIBLE");
        m_preferredBiblePreference.setSummary(PreferredBibleFragment.getPreferredBibleTitle());
        m_preferredBiblePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if (NetworkConnectivityUtility.isConnected(getActivity()))
                {
                    PreferredBibleFragment preferredBibleDialog = PreferredBibleFragment.newInstance();
                    preferredBibleDialog.setScrollActiveResourceIntoView(true);
                    // Casts the host to ApplicationActivity to reach its support fragment manager,
                    // so this row works only inside that activity type.
                    preferredBibleDialog.show(((ApplicationActivity)getActivity()).getSupportFragmentManager(), "PreferredBibleDialog");
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.feature_requires_connection, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        return m_preferredBiblePreference;
    }

    /**
     * Fills the preview with a red sample and a black sample and stores it in m_textViewPreference
     * for the handlers that redraw it.
     */
    private LogosRichTextViewPreference createTextPreviewPreference()
    {
        LogosRichTextViewPreference preference = new LogosRichTextViewPreference(getActivity());
        String sampleRed = getString(R.string.sample_text_red);
        String sampleBlack = getString(R.string.sample_text_black);
        preference.setData(sampleRed, sampleBlack);
        m_textViewPreference = preference;
        return preference;
    }

    private Preference createPrimaryFontPreference()
    {
        // A model font of "Sirba", in any letter case, is shown as the "Default" entry; for
        // example "sirba" becomes "Default" and "Arial" stays "Arial". This value is used only as
        // the default when nothing is stored yet.
        String font = m_settingsModel.getDefaultFont();
        if (font.equalsIgnoreCase("Sirba"))
            font = "Default";
        ListPreference preference = createListPreference("DEFAULT_READING_FONT", font,
                R.string.primary_font, R.array.settings_primary_font_names_preference,
                R.array.settings_primary_font_values_preference);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The new value is the entry value string of the chosen font; returning true lets
                // the list save it.
                m_textViewPreference.refreshFont((String)newValue);
                return true;
            }
        });
        return preference;
    }

    private Preference createGreekFontPreference()
    {
        String font = m_settingsModel.getGreekFont();
        // Same mapping as the primary font: "Sirba" in any case shows as "Default".
        if (font.equalsIgnoreCase("Sirba"))
            font = "Default";
        return createListPreference("GREEK_READING_FONT",
                font, R.string.greek_font, R.array.settings_greek_font_names_preference,
                R.array.settings_greek_font_values_preference);
    }

    private Preference createHebrewFontPreference()
    {
        String font = m_settingsModel.getHebrewFont();
        // For Hebrew the name mapped to "Default" is "SBL Hebrew", compared without regard to
        // letter case.
        if (font.equalsIgnoreCase("SBL Hebrew"))
            font = "Default";
        return createListPreference("HEBREW_READING_FONT",
                font, R.string.hebrew_font, R.array.settings_hebrew_font_names_preference,
                R.array.settings_hebrew_font_values_preference);
    }

    private SeekBarPreference createTextScalePreference()
    {
        // Fails immediately if the preview row was not created first, because the change handler
        // below redraws it.
        Preconditions.checkNotNull(m_textViewPreference);

        FloatSeekBarPreference preference = new FloatSeekBarPreference(getActivity());
        Float[] fontScales = SettingsModel.FONT_SCALE_PERCENTS;

        // The first argument is the last index of FONT_SCALE_PERCENTS, and the array itself
        // supplies the values; for example, a five-entry array gives 4.
        preference.setData(fontScales.length - 1, 0, 1, 6, fontScales);
        preference.setKey(ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2.name());
        preference.setTitle(R.string.text_size);
        preference.setSummary(R.string.text_size_description);
        // Tick marks use the current theme's text color, so they stay visible against the theme's
        // background.
        preference.setTickMarkColor(m_settingsModel.getColorMap().getTextColor());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The new value is one of the Float entries of FONT_SCALE_PERCENTS; it is unboxed
                // and passed to the preview.
                m_textViewPreference.refreshText(((Float)newValue).floatValue());
                return true;
            }
        });
        return preference;
    }

    private SeekBarPreference createLineSpacingPreference()
    {
        Preconditions.checkNotNull(m_textViewPreference);

        FloatSeekBarPreference preference = new FloatSeekBarPreference(getActivity());
        Float[] lineSpacingOptions = SettingsModel.LINE_SPACING_OPTIONS;

        // Set up like the text size row, but with LINE_SPACING_OPTIONS, whose last index is the
        // first argument.
        preference.setData(lineSpacingOptions.length - 1, 0, 1, 1, lineSpacingOptions);
        preference.setKey(ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2.name());
        preference.setTitle(R.string.view_settings_line_spacing);
        preference.setSummary(R.string.view_settings_line_spacing_summary);
        preference.setTickMarkColor(m_settingsModel.getColorMap().getTextColor());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                m_textViewPreference.refreshLineSpacing((Float)newValue);
                return true;
            }
        });
        return preference;
    }

    private Preference createMarginTypePreference()
    {
        // The default margin type is derived from the display size at the moment the row is built.
        SettingsModel.MarginType marginType = SettingsModel.MarginType.fromScreenSize(ApplicationUtility.getDisplaySize());

        return createListPreference("MARGIN_TYPES",
                marginType.name(),
                R.string.margin_type, R.array.settings_margin_type_names_preference,
                R.array.settings_margin_type_values_preference);
    }

    private Preference createRedLetterPreference()
    {
        // The default of true matches the fallback used by the WORDS_OF_CHRIST_RED branch of the
        // listener.
        return createCheckBoxPreference("WORDS_OF_CHRIST_RED", true,
                R.string.use_red_letter, R.string.use_red_letter_description);
    }

    private Preference createScrollingViewPreference()
    {
        // The default of true matches the fallback the listener uses when it reads
        // SCROLLING_READ_VIEW.
        return createCheckBoxPreference("SCROLLING_READ_VIEW", true,
                R.string.scrolling_view, R.string.scrolling_view_scroll_description);
    }

    private Preference createInlineFootnotesPreference(boolean isScrolling)
    {
        // Inline footnotes default to on, except on small displays, where they default to off.
        m_inlineFootnotes = createCheckBoxPreference("INLINE_FOOTNOTES",
                !ApplicationUtility.isSmallDisplay(), R.string.inline_footnotes_title,
                R.string.do_show_inline_footnotes);
        m_inlineFootnotes.setEnabled(!isScrolling);
        return m_inlineFootnotes;
    }

    private Preference createMaxColumnsPreference(boolean isScrolling)
    {
        // Column count defaults to AUTO, and like inline footnotes it is usable only when the
        // scrolling view is off.
        m_maxColumnPreference = createListPreference("READING_COLUMNS",
                "AUTO", R.string.read_columns, R.array.settings_read_columns_names_preference,
                R.array.settings_read_columns_values_preference);
        m_maxColumnPreference.setEnabled(!isScrolling);
        return m_maxColumnPreference;
    }

    private Preference createSwipeToHighlightPreference()
    {
        return createCheckBoxPreference("SWIPE_TO_HIGHLIGHT",
                true, R.string.swipe_to_highlight, R.string.do_swipe_to_highlight);
    }

    /**
     * Builds a row that opens the notebook picker dialog; the choice comes back through the
     * HIGHLIGHT_NOTEBOOK key, which refreshes this summary.
     */
    private Preference createSelectHighlightNotebookPreference()
    {
        m_selectHighlightNotebookPreference = new Preference(getActivity());
        m_selectHighlightNotebookPreference.setTitle(R.string.highlight_notebook);
        m_selectHighlightNotebookPreference.setKey("HIGHLIGHT_NOTEBOOK");
        m_selectHighlightNotebookPreference.setSummary(SelectHighlightNotebookPresenter.Companion.getDefaultNotebookTitle());
        m_selectHighlightNotebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                SelectHighlightNotebookFragment selectHighlightNotebookFragment = SelectHighlightNotebookFragment.newInstance();
                selectHighlightNotebookFragment.show(((ApplicationActivity)getActivity()).getSupportFragmentManager(), "SelectHighlightNotebookDialog");
                return true;
            }
        });
        return m_selectHighlightNotebookPreference;
    }

    /**
     * The notes, community notes and lexicon reformatting rows differ only in filter and strings;
     * all share createUserVisualFilterPreference.
     */
    private Preference createShowNotesPreference(NotesUserVisualFilter notesFilter, String resourceId)
    {
        return createUserVisualFilterPreference(notesFilter, resourceId,
                R.string.show_notes, R.string.do_show_notes);
    }

    private Preference createShowCommunityNotesPreference(CommunityNotesUserVisualFilter notesFilter,
                                                          String resourceId)
    {
        return createUserVisualFilterPreference(notesFilter, resourceId,
                R.string.show_community_notes, R.string.do_show_community_notes);
    }

    private Preference createShowLexiconReformattingPreference(LexiconReformattingUserVisualFilter notesFilter,
                                                               String resourceId)
    {
        return createUserVisualFilterPreference(notesFilter, resourceId,
                R.string.show_lexicon_reformatting, R.string.show_lexicon_reformatting_summary);
    }

    private Preference createAutomaticWordLookupPreference()
    {
        return createCheckBoxPreference("AUTOMATIC_WORD_LOOKUP",
                true, R.string.automatic_word_lookup, R.string.do_automatic_word_lookup);
    }

    private Preference createKeepScreenOnPreference()
    {
        return createCheckBoxPreference("KEEP_SCREEN_ON", true,
                R.string.keep_screen_on, R.string.do_keep_screen_on);
    }

    private Preference createFeedbackLevelPreference()
    {
        return createListPreference("FEEDBACK_LEVEL",
                FeedbackLevel.ALL.toString(), R.string.send_feedback,
                R.array.settings_feedback_level_names_preference,
                R.array.settings_feedback_level_values_preference);
    }

    private Preference createReportTyposPreference()
    {
        return createCheckBoxPreference("REPORT_TYPOS", false,
                R.string.report_typos, R.string.do_report_typos);
    }

    /**
     * Builds a row that opens ReadingReminderPreferenceActivity. Its summary shows the reminder
     * time, or a none text when the reminder is disabled, and it is rebuilt whenever the
     * READING_REMINDER key changes.
     */
    private Preference createReadingReminderPreference()
    {
        final Activity activity = getActivity();

        final Preference preference = new Preference(activity);
        preference.setTitle(R.string.view_settings_reading_reminder);
        preference.setIntent(new Intent(activity, ReadingReminderPreferenceActivity.class));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing stored value is passed as null, and tryLoadOrDefault turns it into a reminder
        // object, so the summary can always be computed.
        ReadingReminder readingReminder =
                ReadingReminder.tryLoadOrDefault(
                        preferences.getString("READING_REMINDER", null));

        String summary = readingReminder.getIsEnabled() ?
                getReadingReminderTime(activity, readingReminder) :
                activity.getString(R.string.view_settings_reading_reminder_none);
        preference.setSummary(summary);

        // A second listener dedicated to this row, because it must capture the local preference
        // and activity; it is kept in a field so onDestroy can remove it.
        m_readingReminderPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                if ("READING_REMINDER".equals(key))
                {
                    ReadingReminder readingReminder =
                            ReadingReminder.tryLoadOrDefault(
                                    sharedPreferences.getString("READING_REMINDER", null));
                    String summary = readingReminder.getIsEnabled() ?
                            getReadingReminderTime(activity, readingReminder) :
                            activity.getString(R.string.view_settings_reading_reminder_none);
                    preference.setSummary(summary);
                }
            }
        };

        // Registered on the same default preferences instance that onDestroy later unregisters
        // from.
        preferences.registerOnSharedPreferenceChangeListener(m_readingReminderPreferenceChangeListener);

        return preference;
    }

    /**
     * Builds a calendar for now, replaces only its hour and minute with the reminder's, and
     * formats it using the device's 12- or 24-hour setting. For example, hour 7 and minute 5 gives
     * "7:05 AM" or "07:05".
     */
    private String getReadingReminderTime(Context context, ReadingReminder readingReminder)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.HOUR_OF_DAY, readingReminder.getHour());
        calendar.set(GregorianCalendar.MINUTE, readingReminder.getMinute());

        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    private Preference createExpandSelectionsPreference()
    {
        return createCheckBoxPreference("EXPAND_SELECTIONS",
                false, R.string.expand_selections, R.string.do_expand_selections);
    }

    /**
     * Builds a checkbox that is not persisted; it starts from the filter's state for the resource,
     * and changes go straight back to the filter through the shared change listener.
     */
    private Preference createUserVisualFilterPreference(UserVisualFilter filter, String resourceId,
                                                        int titleResId, int summaryResId)
    {
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setPersistent(false);
        preference.setDefaultValue(filter.isEnabledForResource(resourceId));
        preference.setTitle(titleResId);
        preference.setSummary(summaryResId);
        preference.setOnPreferenceChangeListener(createOnPreferenceChangeListener(filter, resourceId));
        return preference;
    }

    /**
     * The default is an Object, and the callers pass a Boolean, which is what a checkbox stores
     * under its key.
     */
    private CheckBoxPreference createCheckBoxPreference(String key, Object defaultValue, int titleResId,
                                                        int summaryResId)
    {
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setKey(key);
        preference.setDefaultValue(defaultValue);
        preference.setTitle(titleResId);
        preference.setSummary(summaryResId);
        return preference;
    }

    /**
     * Uses OurListPreference and reuses the row title as the dialog title; names and values are
     * parallel array resources, entry for entry.
     */
    private ListPreference createListPreference(String key, String defaultValue, int titleResId,
                                                int names, int values)
    {
        ListPreference preference = new OurListPreference(getActivity());
        preference.setKey(key);
        preference.setDefaultValue(defaultValue);
        preference.setTitle(titleResId);
        preference.setDialogTitle(titleResId);
        preference.setEntries(names);
        preference.setEntryValues(values);
        return preference;
    }

    /**
     * Writes the new checkbox state to the filter only when it differs from the filter's current
     * state for the resource. It returns true only in that case; otherwise the change is rejected
     * and the row keeps its state. For example, a filter already enabled and a new value of true
     * leads to no write and a return of false.
     */
    private static Preference.OnPreferenceChangeListener createOnPreferenceChangeListener(
            final UserVisualFilter filter, final String resourceId)
    {
        return new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                boolean needsRefresh = false;
                // Expects a Boolean value, so it fits checkbox rows.
                boolean checked = (boolean)newValue;
                if (checked != filter.isEnabledForResource(resourceId))
                {
                    filter.setEnabledForResource(resourceId, checked);
                    needsRefresh = true;
                }
                return needsRefresh;
            }
        };
    }

    /**
     * The key matches the OPTIONAL_LIBRARY_FILTER branch of the main listener, so toggling the row
     * restarts a library update; the title and description come from the filter's resource ids.
     */
    private Preference createLibraryFilterPreference(LibraryFilter filter)
    {
        return createCheckBoxPreference("OPTIONAL_LIBRARY_FILTER", false,
                filter.filterTitleRes, filter.filterDoApplyDescriptionRes);
    }
}
