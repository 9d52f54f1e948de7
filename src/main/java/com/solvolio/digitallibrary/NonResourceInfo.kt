/*
 * Describes a non-resource item for display by its caption, an image resource id and whether a
 * color filter applies to that image. Equality and hashing compare all three fields, so two
 * instances built from the same settings are interchangeable as map keys or set entries.
 */
package com.solvolio.digitallibrary

class NonResourceInfo(
        var title: String,
        var imageResourceId: Int,
        var applyColorFilterToImage: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NonResourceInfo) return false

        if (title != other.title) return false
        if (imageResourceId != other.imageResourceId) return false
        return applyColorFilterToImage == other.applyColorFilterToImage
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + imageResourceId.hashCode()
        result = 31 * result + if (applyColorFilterToImage) 1 else 0
        return result
    }

    override fun toString(): String {
        return "NonResourceInfo(title=$title, imageResourceId=$imageResourceId, applyColorFilterToImage=$applyColorFilterToImage)"
    }
}
