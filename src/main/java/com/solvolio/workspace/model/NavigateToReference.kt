/*
 * Resolves a reference to a resource through the key-link manager, then switches to the main
 * dispatcher to normalize the resource id and have the workspace manager open it with a section
 * describing the reference.
 */
package com.solvolio.workspace.model

import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.navigateToReferenceTask
    (
    reference: IDataTypeReference
) {
    val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
    val response = keyLinkManager.keyLink(KeyLinkRequest(reference, null, true, true))

    val resourceId = response.textRange?.resource?.resourceId
    // Nothing is launched when the response has no text range or resource, so an unresolved
    // reference is silently dropped.
    if (resourceId != null) {
        launch(Dispatchers.Main) {
            val library = WorkspaceManager.libraryCatalog
            val normalizedId = library.normalizeResourceId(resourceId)

            val section = ParametersDictionary()
            section.put("", "Resource")
            section.put("Id", normalizedId)
            section.put("Reference", reference.saveToString())
            WorkspaceManager.navigateToResource(normalizedId, section)
        }
    }
}
