/*
 * Holds navigation arguments for the prayers feature: a screen name plus optional ids. It has
 * value semantics, so two instances with the same fields count as the same arguments.
 */
package com.solvolio.commonlogos.prayers.view

import com.solvolio.commonlogos.reading.ReadingPanelArguments

class PrayersFeatureArguments(
    val screen: String,
    val id: String?,
    val parentId: String?,
    val navigatedFromId: String?
) : ReadingPanelArguments() {
    /**
     * Two instances are equal when all four fields match, whatever their identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrayersFeatureArguments) return false

        if (screen != other.screen) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (navigatedFromId != other.navigatedFromId) return false

        return true
    }

    /**
     * Mixes the same four fields as equals with a multiplier of 31. A null field counts as 0, so
     * equal instances always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = screen.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + (navigatedFromId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PrayersFeatureArguments(screen=$screen, id=$id, parentId=$parentId, navigatedFromId=$navigatedFromId)"
    }
}
