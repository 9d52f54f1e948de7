/*
 * Carries the state needed to reopen a resource with an inline search, and round-trips that state
 * through a parameters dictionary. toNavigationRequest turns the state into a resource panel
 * request. canExecuteCore returns false and executeCore is empty.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

class InlineSearchAppCommand() : AppCommand("Resource") {
    private var resourceId: String? = null
    private var position: String? = null
    private var reference: String? = null
    private var inlineSearchQuery: String? = null
    private var inlineSearchReferenceRangeTitle: String? = null

    /**
     * Builds the command from stored settings by loading them at construction.
     */
    constructor(settings: ParametersDictionary) : this() {
        load(settings)
    }

    fun toNavigationRequest(): ResourcePanelNavigationRequest {
        val resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)

        val navigationRequest = ResourcePanelNavigationRequest()
        navigationRequest.resource = resource
        if (position != null) {
            navigationRequest.savedPosition = position
        }
        // The reference is kept as a string and parsed through the shared data type manager only
        // when present.
        if (reference != null) {
            navigationRequest.reference = dataTypeManager.tryLoadReference(reference)
        }
        navigationRequest.inlineSearchQuery = inlineSearchQuery
        navigationRequest.inlineSearchReferenceRangeTitle = inlineSearchReferenceRangeTitle

        return navigationRequest
    }

    override fun loadCore(parameters: ParametersDictionary) {
        // The range title lives under "ReferenceRangeTitle". saveCore writes the same five keys,
        // so saving and then loading restores every field.
        inlineSearchQuery = parameters["InlineSearchQuery"]
        inlineSearchReferenceRangeTitle = parameters["ReferenceRangeTitle"]
        resourceId = parameters["Id"]
        position = parameters["Position"]
        reference = parameters["Reference"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters.put("InlineSearchQuery", inlineSearchQuery)
        parameters.put("ReferenceRangeTitle", inlineSearchReferenceRangeTitle)
        parameters.put("Id", resourceId)
        parameters.put("Position", position)
        parameters.put("Reference", reference)
    }

    override fun executeCore() {
    }

    override fun canExecuteCore(): Boolean {
        return false
    }

    companion object {
        /**
         * One data type manager, created from the application context, is shared by all instances
         * for parsing references.
         */
        private val dataTypeManager: IDataTypeManager =
            LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
    }
}
