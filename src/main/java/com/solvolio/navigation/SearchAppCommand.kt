/*
 * Represents a search as an app command. It can be built from feature arguments or search
 * settings, converted back into either, and stored in or restored from a parameters dictionary.
 * Execution hands the text of save() to the workspace manager as a new worksheet. The empty
 * constructor sets every other field to null and usePreviousButtonValues to true, and the other
 * two constructors run it first and then overwrite fields. saveCore and loadCore must use the same
 * key names for values to round-trip.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

class SearchAppCommand : AppCommand {

    /**
     * Starts true for an empty command; the settings constructor sets it false, and loadCore
     * restores it from saved text.
     */
    private var usePreviousButtonValues: Boolean
    private var query: String?
    private var resourceId: String?
    private var reference: IDataTypeReference?
    private var searchType: SearchType?
    private var filterSerialized: String?
    private var referenceRangeTitle: String?

    // for loading
    constructor() : super("Search") {
        this.usePreviousButtonValues = true
        this.query = null
        this.resourceId = null
        this.reference = null
        this.searchType = null
        this.filterSerialized = null
        this.referenceRangeTitle = null
    }

    // for navigation
    constructor(featureArguments: SearchFeatureArguments) : this() {
        this.query = featureArguments.query
        this.resourceId = featureArguments.resourceId
        this.reference = featureArguments.reference
        this.usePreviousButtonValues = featureArguments.isUsePreviousButtonValues

        val searchType = featureArguments.searchType
        // With no type given, the type stays null when previous button values are in use and falls
        // back to BASIC otherwise; for example, a null type with the flag false gives BASIC.
        this.searchType = searchType ?: if (usePreviousButtonValues) null else SearchType.BASIC
    }

    // for navigation
    constructor(searchSettings: SearchSettings) : this() {
        this.query = searchSettings.searchQuery

        // Settings carry no resource or reference, so both are cleared, the filter and range title
        // are kept instead, and the flag is forced false.
        this.resourceId = null
        this.reference = null
        this.searchType = searchSettings.searchType ?: SearchType.BASIC
        this.filterSerialized = searchSettings.searchFilter.saveToString()
        // Prefers the title of a live reference range and falls back to the stored title when the
        // range is null.
        this.referenceRangeTitle = searchSettings.referenceRange?.displayableTitle ?: searchSettings.referenceRangeTitle
        this.usePreviousButtonValues = false
    }

    // for ContentFeatureSetter
    fun toSearchFeatureArguments(): SearchFeatureArguments {
        // Picks the arguments form by priority. A reference wins even when a filter is also set,
        // which drops the query and filter. A serialized filter comes next, and otherwise the
        // resource id, query and type are used.
        return if (reference != null) {
            SearchFeatureArguments(resourceId, reference!!, usePreviousButtonValues)
        } else if (filterSerialized != null) {
            SearchFeatureArguments(query, searchType, filterSerialized, referenceRangeTitle, usePreviousButtonValues)
        } else {
            SearchFeatureArguments(resourceId, query, searchType, usePreviousButtonValues)
        }
    }

    // for ContentFeatureSetter
    fun toSearchSettings(): SearchSettings {
        return SearchSettings().also {
            it.searchQuery = query
            it.searchType = searchType
            it.searchFilter = SearchFilterItem.restoreFromString(filterSerialized)
            // Only the range title carries over, since this command does not keep the range
            // itself.
            it.referenceRange = null
            it.referenceRangeTitle = referenceRangeTitle
            usePreviousButtonValues = false
        }
    }

    override fun executeCore() {
        // The !! throws if the workspace manager is null.
        CommonLogosServices.getWorkspaceManager()!!.addWorksheet(save().toString())
    }

    override fun loadCore(parameters: ParametersDictionary) {
        this.query = parameters["QueryText"]
        // The resource id sits inside a nested dictionary stored as text, the same shape that
        // saveCore writes.
        this.resourceId = ParametersDictionary(parameters["BibleResourceProvider"])["ResourceId"]
        val reference = parameters["Reference"]

        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
        this.reference = dataTypeManager.tryLoadReference(reference)

        val searchKindName = parameters["SearchKindName"]

        // A missing key leaves searchType unchanged; MorphSearch maps to BIBLE, so it is saved
        // back as BibleSearch.
        if (searchKindName != null) {
            this.searchType = if (searchKindName == "BibleSearch" || searchKindName == "MorphSearch") SearchType.BIBLE else SearchType.BASIC
        }

        this.filterSerialized = parameters["FilterSerialized"]
        this.referenceRangeTitle = parameters["ReferenceRangeTitle"]

        // Only the exact text "true" turns the flag on; a missing key turns it off.
        usePreviousButtonValues = "true" == parameters["UsePreviousButtonValues"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters.put("", "Search")

        // Null fields are left out, so the dictionary holds only the values that are set.
        if (this.query != null) {
            parameters.put("QueryText", this.query!!)
        }

        if (this.resourceId != null) {
            parameters.put("BibleResourceProvider", ParametersDictionary().apply{
                put("ResourceId", resourceId!!)
            }.toString())
        }

        if (this.reference != null) {
            parameters.put("Reference", this.reference!!.saveToString())
        }

        if (this.searchType != null) {
            parameters.put("SearchKindName", if (searchType == SearchType.BIBLE) "BibleSearch" else "BasicSearch")
        }

        if (filterSerialized != null) {
            parameters.put("FilterSerialized", filterSerialized!!)
        }
        if (referenceRangeTitle != null) {
            parameters.put("ReferenceRangeTitle", referenceRangeTitle!!)
        }

        // Written every time, unlike the optional fields above.
        parameters.put("UsePreviousButtonValues", if (usePreviousButtonValues) "true" else "false")
    }

    override fun canExecuteCore(): Boolean {
        return true
    }

    companion object
}
