/*
 * Converts a save-as-passage-list request into passage list DTOs and opens the matching dialog on
 * the main thread: more than one group goes to the grouped title dialog with the resource id,
 * otherwise all references are flattened into one list for a bottom sheet.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.savePassageListCoroutine(data: SaveAsPassageListRequest, fragment: ReportsFragment) {
    data.referenceGroups.resource?.id?.let { listOf(it) }.also { resourceId ->
        data.referenceGroups.groups?.let { listOfReferenceGroups ->
            listOfReferenceGroups.map { group ->
                PassageListItemsGroupDto(
                    group.title,
                    group.rawReferences?.map { rawReference -> PassageListItemDto(rawReference) })
            }
        }.also { listOfPassageListItemsGroup ->
            if (listOfPassageListItemsGroup != null && listOfPassageListItemsGroup.size > 1) {
                launch(Dispatchers.Main) {
                    // The grouped dialog is skipped when the request has no resource id.
                    resourceId?.let {
                        fragment.saveAsPassageListView.setGroupedPassageListTitleDialog(it, listOfPassageListItemsGroup)
                    }
                }
            }
            else {
                // Covers zero or one group; a group with null references adds nothing, and null
                // groups show no dialog.
                data.referenceGroups.groups?.map { group ->
                    (group.rawReferences?.map { rawReference -> PassageListItemDto(rawReference) })
                }?.flatMap { it.orEmpty() }?.also {
                    launch(Dispatchers.Main) {
                        fragment.saveAsPassageListView.showBottomSheetDialog(it)
                    }
                }
            }
        }
    }
}
