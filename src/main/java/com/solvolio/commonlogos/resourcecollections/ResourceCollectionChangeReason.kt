package com.solvolio.commonlogos.resourcecollections

/**
 * Reasons attached to a resource collection change, one per kind of update.
 */
enum class ResourceCollectionChangeReason {

    /** The full set of system collections was set  */
    SYSTEM_COLLECTIONS_SET,

    /** A collection was changed  */
    COLLECTION_CHANGED,

    /** Resource info for a collection was changed  */
    RESOURCE_INFO_CHANGED
}
