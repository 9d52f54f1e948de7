/*
 * Turns a worksheet section into a ready Fragment by reading the section kind from its settings
 * and choosing a factory for that kind. createFragment looks the kind up in the registrations map.
 * Each factory builds the fragment from the section id, then usually calls a matching initialize
 * method. That method turns the settings into feature arguments and queues them with
 * makePendingRequest. initializeFragment runs those same initialize methods again on a fragment
 * that already exists, choosing by kind in a when block, and the object keeps no state besides the
 * map it reads.
 */
package com.solvolio.workspace

import android.net.Uri
import android.util.Log

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.app.AppStartupTrace
import com.solvolio.commonlogos.prayers.view.PrayersMainFragment
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingFragment
import com.solvolio.commonlogos.reading.ReadingPanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanMainFragment
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.search.SearchFragment
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.InlineSearchAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.notes.view.MainNotesFragment
import com.solvolio.referencescanner.view.ReferenceScannerResultFragment
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorksheetSection

/**
 * Registry for creating a Fragment corresponding to a WorksheetSection
 * by providing an instance of a specified Fragment and then initializing it.
 * The initialization may include actions like running a search for SearchFragment, navigating to the specified document or resource, etc.
 */
object WorksheetSectionManager {
    /**
     * Log tag from the simple class name, shared by the error in createFragment and the debug and
     * warning messages in initializeFragment.
     */
    private val TAG = WorksheetSectionManager::class.java.simpleName

    // adding another identifier here?  Need to also handle it in initializeFragment() below!
    private val registrations = hashMapOf<String, (section: WorksheetSection) -> Fragment>(
        Pair("ReferenceScannerResult", ::createReferenceScannerResultFragment),
        Pair("NotesTNG", ::createNotesTNGFragment),
        Pair("Resource", ::createResourceFragment),
        Pair("Guides", ::createGuideFragment),
        Pair("ComparisonTool", ::createGuideFragment),
        Pair("Search", ::createSearchFragment),
        Pair("Clippings", ::createClippingsFragment),
        Pair("PassageList", ::createPassageListFragment),
        Pair("ReadingPlan", ::createReadingPlanFragment),
        Pair("Sermon", ::createSermonFragment),
        Pair("Prayers", ::createPrayersFragment),
        Pair("PrayerList", ::createPrayerListFragment),
        Pair("Factbook", ::createReportsFragment),
        )

    /**
     * Given a WorksheetSection, initialize a new Fragment from it with a
     * variety of special cases for different kinds of section.
     * @param worksheetSection the WorksheetSection for which to create a fragment including its initial values
     * @return a Fragment instance of the appropriate fragment for the worksheet section, or null if its kind is not registered
     */
    fun createFragment(worksheetSection: WorksheetSection): Fragment? {
        // Each call wraps the settings in a new ParametersDictionary; the section kind is the
        // entry stored under the empty key, and every factory and initializer reads the rest of
        // that same settings data.
        val dict = ParametersDictionary(worksheetSection.settings)
        val sectionKind = dict[""]
        // The kind goes to the startup trace before the lookup, so an unregistered kind is
        // reported there too.
        AppStartupTrace.checkFirstWorksheetValidForTracing(sectionKind)
        // The lookup is an exact, case-sensitive string match against the map keys, so "Guides"
        // and "ComparisonTool" both reach createGuideFragment while any other spelling finds
        // nothing.
        val factory = registrations[sectionKind]
        if (factory == null) {
            // An unknown kind is only logged, with the full settings for diagnosis; nothing is
            // thrown.
            Log.e(TAG, "Worksheet section kind '$sectionKind' not registered in section settings: ${worksheetSection.settings}")
        }
        // Yields null when no factory matched; otherwise the factory's fragment, which for most
        // kinds already holds a queued request.
        return factory?.invoke(worksheetSection)
    }

    private fun createReferenceScannerResultFragment(worksheetSection: WorksheetSection): Fragment {
        // Hands over the whole section and queues no request; initializeFragment likewise returns
        // at once for this kind.
        return ReferenceScannerResultFragment.newInstance(worksheetSection);
    }

    private fun createNotesTNGFragment(worksheetSection: WorksheetSection): Fragment {
        // Only the id is used and no request is queued, which matches the early return for
        // "NotesTNG" in initializeFragment.
        val sectionId = worksheetSection.id
        return MainNotesFragment.newInstance(sectionId)
    }

    private fun createResourceFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        // ReadingFragment backs the Resource, Guides, ComparisonTool, Clippings, PassageList,
        // Sermon and Factbook kinds; the request queued next decides which panel kind it shows.
        val readingFragment = ReadingFragment.newInstance(sectionId)
        // The settings are wrapped again here because the factory receives only the section, not
        // the dictionary built in createFragment.
        initializeResourceFragment(readingFragment, ParametersDictionary(worksheetSection.settings))
        return readingFragment
    }

    /**
     * If the resource dictionary contains an InlineSearchQuery key, then we perform an inline
     * search, otherwise we load up the resource described by the favorites item dictionary.
     */
    private fun initializeResourceFragment(readingFragment: ReadingFragment, resource: ParametersDictionary) {
        // Declared without a value; each branch assigns it exactly once, and Kotlin requires both
        // to do so before the call to makePendingRequest at the end.
        val requestArguments: ReadingFeatureArguments;

        // if the dictionary has a search query then perform a search
        if(resource.containsKey("InlineSearchQuery")) {
            // The inline-search command is built from the same settings and turned into a
            // navigation request for the query.
            val resourceNav = InlineSearchAppCommand(resource).toNavigationRequest()
            // Takes the next navigation id from the panel back-history manager reached through the
            // application context, so this navigation gets an id of its own.
            val nextNavigationId = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).panelBackHistoryManager.getNextNavigationId()
            // Wraps the navigation request with that id and its source, link and history options;
            // the resource location is marked OPTIONAL and the two trailing arguments are passed
            // as null.
            val navResPanelArgs:NavigateResourcePanelArguments =  ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                ReadingPanelNavigationArguments(
                nextNavigationId,
                NavigationSource.OTHER,
                PaneLinkOptions.DO_NOT_LINK,
                HistoryOptions.EXCLUDE),
                resourceNav,
                ResourceLocationRequirement.OPTIONAL,
                null,
                null)
            // The search result opens as a RESOURCE panel.
            requestArguments = ReadingFeatureArguments(ReadingPanelKind.RESOURCE, navResPanelArgs)
        } // otherwise we load up a resource
        else {
            // With no query key, the settings are read as a favorites item dictionary and turned
            // into a Uri for the resource to open.
            val uri : Uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(resource)
            requestArguments = ReadingFeatureArguments(uri)
        }
        // The request is only queued on the fragment; both branches end in this one call.
        readingFragment.makePendingRequest(requestArguments)
    }

    private fun createGuideFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingFragment = ReadingFragment.newInstance(sectionId)
        initializeGuideFragment(readingFragment, dict)
        return readingFragment
    }

    private fun initializeGuideFragment(readingFragment: ReadingFragment, dict: ParametersDictionary) {
        // Returns the panel kind and its guide arguments together as an android.util.Pair, or null
        // when the settings give no guide.
        val results: android.util.Pair<ReadingPanelKind, GuidePanelArguments>? = GuidePanelArguments.createFromLogos4FavoritesItemDictionary(dict)
        // On null nothing is queued; the block reads results directly rather than it.
        results?.let {
            // first carries the panel kind and second the guide arguments; the same path serves
            // "Guides" and "ComparisonTool".
            val requestArguments = ReadingFeatureArguments(results.first, results.second);
            readingFragment.makePendingRequest(requestArguments)
        }
    }

    private fun createSearchFragment(worksheetSection: WorksheetSection): Fragment {
        val dict = ParametersDictionary(worksheetSection.settings)
        val searchFragment = SearchFragment.newInstance(worksheetSection.id)
        initializeSearchFragment(searchFragment, dict)
        return searchFragment
    }

    private fun initializeSearchFragment(searchFragment: SearchFragment, dict: ParametersDictionary) {
        val sac = SearchAppCommand()
        // load runs before the conversion below so that the search arguments come from this
        // section's settings rather than from a blank command.
        sac.load(dict)
        searchFragment.makePendingRequest(sac.toSearchFeatureArguments())
    }

    private fun createPrayersFragment(worksheetSection: WorksheetSection): Fragment {
        val dict = ParametersDictionary(worksheetSection.settings)
        val prayersMainFragment = PrayersMainFragment.newInstance(worksheetSection.id)
        initializePrayersFragment(prayersMainFragment, dict)
        return prayersMainFragment
    }

    private fun initializePrayersFragment(prayersMainFragment: PrayersMainFragment, dict: ParametersDictionary) {
        val pac = PrayersAppCommand()
        // As with search, the command is loaded from the settings before it is turned into feature
        // arguments.
        pac.load(dict)
        prayersMainFragment.makePendingRequest(pac.toPrayersFeatureArguments())
    }

    private fun createPrayerListFragment(worksheetSection: WorksheetSection): Fragment {
        val dict = ParametersDictionary(worksheetSection.settings)
        // Prayer lists reuse PrayersMainFragment; only the queued request differs from the
        // "Prayers" kind.
        val prayersMainFragment = PrayersMainFragment.newInstance(worksheetSection.id)
        initializePrayerListFragment(prayersMainFragment, dict)
        return prayersMainFragment
    }

    private fun initializePrayerListFragment(prayersMainFragment: PrayersMainFragment, dict: ParametersDictionary) {
        // Built directly rather than loaded: the screen type is the PRAYER_LIST name, the list
        // comes from "Id", the last two arguments are null, and no other setting is read.
        val pac = PrayersAppCommand(PrayersScreenType.PRAYER_LIST.name, dict["Id"], null, null)

        prayersMainFragment.makePendingRequest(pac.toPrayersFeatureArguments())
    }

    private fun createClippingsFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingFragment = ReadingFragment.newInstance(sectionId)
        initializeClippingsFragment(readingFragment, dict)
        return readingFragment
    }

    private fun initializeClippingsFragment(readingFragment: ReadingFragment, dict: ParametersDictionary) {
        // The id may be absent: a missing "Id" gives null rather than throwing.
        val docID = dict["Id"]
        // The document id becomes document panel arguments; PassageList and Sermon follow the same
        // steps and differ only in panel kind.
        val documentArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(docID)
        // CLIPPINGS_DOCUMENT tells the ReadingFragment to show the document as clippings.
        val requestArguments = ReadingFeatureArguments(ReadingPanelKind.CLIPPINGS_DOCUMENT, documentArguments)
        readingFragment.makePendingRequest(requestArguments)
    }

    private fun createPassageListFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingFragment = ReadingFragment.newInstance(sectionId)
        initializePassageListFragment(readingFragment, dict)
        return readingFragment
    }

    private fun initializePassageListFragment(readingFragment: ReadingFragment, dict: ParametersDictionary) {
        val docID = dict["Id"]
        val documentArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(docID)
        // Same document arguments as clippings, marked PASSAGE_LIST_DOCUMENT.
        val requestArguments = ReadingFeatureArguments(ReadingPanelKind.PASSAGE_LIST_DOCUMENT, documentArguments)
        readingFragment.makePendingRequest(requestArguments)
    }

    private fun createReadingPlanFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingPlanMainFragment = ReadingPlanMainFragment.newInstance(sectionId)
        initializeReadingPlanMainFragment(readingPlanMainFragment, dict)
        return readingPlanMainFragment
    }

    private fun initializeReadingPlanMainFragment(readingPlanMainFragment:ReadingPlanMainFragment, dict: ParametersDictionary) {
        // Unlike the search and prayers commands, this one takes the dictionary in its
        // constructor, with no separate load call.
        val rpac = ReadingPlanAppCommand(dict)
        val rp = rpac.toReadingPlanFeatureArguments()
        readingPlanMainFragment.makePendingRequest(rp)
    }

    private fun createSermonFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingFragment = ReadingFragment.newInstance(sectionId)
        initializeSermonFragment(readingFragment, dict)
        return readingFragment
    }

    private fun initializeSermonFragment(readingFragment: ReadingFragment, dict: ParametersDictionary) {
        val docID = dict["Id"]
        val documentArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(docID)
        // Same document arguments as clippings, marked SERMON_DOCUMENT.
        val requestArguments = ReadingFeatureArguments(ReadingPanelKind.SERMON_DOCUMENT, documentArguments)
        readingFragment.makePendingRequest(requestArguments)
    }

    private fun createReportsFragment(worksheetSection: WorksheetSection): Fragment {
        val sectionId = worksheetSection.id
        val dict = ParametersDictionary(worksheetSection.settings)
        val readingFragment = ReadingFragment.newInstance(sectionId)
        initializeReportsFragment(readingFragment, dict)
        return readingFragment
    }

    private fun initializeReportsFragment(readingFragment: ReadingFragment, dict: ParametersDictionary) {
        val factbookAppCommand = FactbookAppCommand()
        // load fills the command from the settings before toFeatureArguments builds the reports
        // arguments.
        factbookAppCommand.load(dict)
        val factbookPanelArguments: ReportsPanelArguments = factbookAppCommand.toFeatureArguments()
        // Factbook reports open in a ReadingFragment as a FACTBOOK panel.
        val requestArguments = ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, factbookPanelArguments)
        readingFragment.makePendingRequest(requestArguments)
    }

    /**
     * Initialize an existing Fragment from the settings of the specified worksheet section.
     * @param fragment the Fragment instance to initialize
     * @param worksheetSection the WorksheetSection whose settings define the action of the Fragment
     */
    fun initializeFragment(fragment: Fragment, worksheetSection: WorksheetSection) {
        // The kind is read again from the settings, so the fragment passed in must have been built
        // for that same kind.
        val dict = ParametersDictionary(worksheetSection.settings)
        // The kind is again the entry under the empty key, as in createFragment.
        val sectionKind = dict[""]
        Log.d(TAG, "initializeFragment of type $sectionKind")
        // Each branch casts the fragment, so a fragment of another type throws ClassCastException.
        // ReferenceScannerResult and NotesTNG do nothing here, and any other unmatched kind only
        // logs a warning.
        when(sectionKind) {
            "Search" -> initializeSearchFragment(fragment as SearchFragment, dict)
            "Sermon" -> initializeSermonFragment(fragment as ReadingFragment, dict)
            "ComparisonTool" -> initializeGuideFragment(fragment as ReadingFragment, dict)
            "Resource" -> initializeResourceFragment(fragment as ReadingFragment, dict)
            "Clippings" -> initializeClippingsFragment(fragment as ReadingFragment, dict)
            "PassageList" -> initializePassageListFragment(fragment as ReadingFragment, dict)
            "Factbook" -> initializeReportsFragment(fragment as ReadingFragment, dict)
            "ReferenceScannerResult" -> return
            "ReadingPlan" -> initializeReadingPlanMainFragment(fragment as ReadingPlanMainFragment, dict)
            "Prayers" -> initializePrayersFragment(fragment as PrayersMainFragment, dict)
            "NotesTNG" -> return
            "PrayerList" -> initializePrayerListFragment(fragment as PrayersMainFragment, dict)
            "Guides" -> initializeGuideFragment(fragment as ReadingFragment, dict)
            else -> Log.w(TAG, "initializeFragment not implemented for $sectionKind")
        }

    }
}
