package com.solvolio.commonlogos.homepage.domain.factory.client

import android.util.Log

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility

import java.util.EnumSet

/**
 * This class is intended to determine the preferred commentary or study bible based
 * on a number of factors, such as:
 *      1. The last position in the preferred bible
 *      2. The prioritized resource list
 *      3. The most recently used resource
 *      4. The configured default resource
 *      5. The first resource of the type
 */
object PreferredResourceManager {
    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val preferencesManager: IPreferencesManager =
        LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())

    private val RESOURCE_FIELD_SET = ResourceFieldSet(
        ResourceField.RESOURCE_ID,
        ResourceField.TITLE,
        ResourceField.CUSTOM_TITLE,
        ResourceField.VERSION,
        ResourceField.REFERENCE_SUPERSETS
    )

    /**
     * @param preferredBibleResourceId Passing in the last selected bible resource.
     * @param resourceType the type of resource to return the preferred bible
     * based on [CommonResourceType.BibleCommentary] or [CommonResourceType.StudyBible].
     */
    @WorkerThread
    fun getPreferredResource(preferredBibleResourceId: String, resourceType: CommonResourceType): IResourceInfo? {
        // Falls back to an expired or empty list, so resourceList below may be empty.
        val prioritizedList = PreferredResourceListManager.getPrioritizedResources(resourceType)

        // This will fetch all of the resource info for all of the resources in the prioritized list (most times), but it should not need to contain all resources.
        val resourceList = libraryCatalog.getResourceInfos(
            EnumSet.allOf(DownloadState::class.java),
            false,
            null,
            prioritizedList,
            RESOURCE_FIELD_SET
        )

        // A prioritized resource that covers the reader's current bible position wins over every
        // other rule.
        getLastPosition(preferredBibleResourceId)?.let { bibleReference ->
            firstResourceContainingBibleReference(resourceList, bibleReference)?.let {
                return it
            }
        }

        // Reached when there is no last position or no listed resource covers it.
        return getNextBestResource(resourceList, resourceType)
    }

    @AnyThread
    fun getLastPosition(bibleResourceId: String): IBibleReference? {
        // Holds the lock on the bible resource for the whole read and releases it through use,
        // including on the early returns.
        SinaiLock.lock(bibleResourceId).use {
            val openResourceHelper = LogosServices.getOpenResourceHelper()

            openResourceHelper.openResource(bibleResourceId, true)?.let {
                if (it.isLocal) {
                    // Only a local resource is read; a non-local one falls through to return null
                    // after the warning.
                    val resourceLastPosition = preferencesManager.getLastPosition(it)
                    return if (resourceLastPosition != null) {
                        it.localMilestoneIndex?.let { milestoneIndex ->
                            val milestones = milestoneIndex.getMilestonesAtPosition(resourceLastPosition)

                            // Several milestones may share a position; the first one whose
                            // reference is a bible reference is taken.
                            milestones?.map { milestone ->
                                milestone.reference
                            }?.filterIsInstance<IBibleReference>()?.firstOrNull()
                        }
                    } else {
                        null
                    }
                } else {
                    Log.w(
                        PreferredResourceManager::class.java.simpleName,
                        "Preferred resource is not local so preferred commentary cannot be calculated"
                    )
                }
            }
        }

        return null
    }

    /**
     * @param resourceType the type of resource to return the valid bible information
     * based on [CommonResourceType.BibleCommentary] or [CommonResourceType.StudyBible].
     */
    fun hasValidResource(resourceType: CommonResourceType) = libraryCatalog.isResourceOfType(resourceType)

    @WorkerThread
    private fun getNextBestResource(resourceList: List<IResourceInfo>, resourceType: CommonResourceType): IResourceInfo? {
        // If there are no results return null
        if (resourceList.elementAtOrNull(0) == null) {
            return null
        }
        // The choice here ignores resourceList: most recently used, then the configured default,
        // then the first resource of the type.
        var resourceId = libraryCatalog.getMostRecentlyUsedResource(resourceType)
        if (resourceId == null) {
            resourceId = getDefaultResource(resourceType)
            if (resourceId == null) {
                resourceId = libraryCatalog.getFirstResourceOfType(resourceType)
            }
        }

        return libraryCatalog.getResourceInfo(resourceId, RESOURCE_FIELD_SET)
    }

    @AnyThread
    private fun getDefaultResource(resourceType: CommonResourceType): String? {
        // Only BibleCommentary and StudyBible have a configured default; other types go straight
        // to the first resource of the type.
        return when (resourceType) {
            CommonResourceType.BibleCommentary -> {
                LogosServices.getProductConfiguration(
                    ApplicationUtility.getApplicationContext()
                )
                    .commentaryResourceId
            }

            CommonResourceType.StudyBible -> {
                LogosServices.getProductConfiguration(
                    ApplicationUtility.getApplicationContext()
                )
                    .studyBibleResourceId
            }

            else -> null
        }
    }

    @AnyThread
    private fun firstResourceContainingBibleReference(
        resourceList: List<IResourceInfo>,
        bibleReference: IDataTypeReference
    ): IResourceInfo? {
        return resourceList.firstOrNull { resourceContainsBibleReference(it, bibleReference) }
    }

    @AnyThread
    private fun resourceContainsBibleReference(resourceInfo: IResourceInfo, bibleReference: IDataTypeReference) = resourceInfo.referenceSupersets.any {
        (it as? IBibleReference)?.intersectsWithConversion(bibleReference) ?: false
    }
}
