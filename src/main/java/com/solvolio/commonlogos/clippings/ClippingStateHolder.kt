/*
 * Holds a clipping's editable fields as strings plus a tag list, keyed by a numeric id, and passes
 * them between Android components as a Parcelable. Holders are built from a Bundle that names a
 * text range in a resource, or from an existing ClippingBase. The Parcel constructor reads fields
 * in the same order writeToParcel writes them. Equality and hashing use only the id, so any two
 * unsaved holders compare equal.
 */
package com.solvolio.commonlogos.clippings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.richtext.RichTextUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.ThreadUtility
import java.util.Date

class ClippingStateHolder : Parcelable {
    constructor(clippingId: Long) {
        this.clippingId = clippingId
    }

    // Long.MIN_VALUE marks a clipping that has not been saved yet
    constructor() : this(Long.MIN_VALUE)

    /**
     * A null clippingId becomes Long.MIN_VALUE, so callers can pass null for a clipping that has
     * no stored id yet.
     */
    constructor(
            clippingId: Long?,
            resourceId: String,
            title: String,
            date: String,
            start: String,
            end: String,
            content: String,
            notes: String,
            tags: List<String>) : this(clippingId ?: Long.MIN_VALUE)
    {
        this.resourceId = resourceId
        richTextTitle = title
        createdAtDate = date
        startPosition = start
        endPosition = end
        richTextContent = content
        richTextNotes = notes
        this.tags = tags
    }

    /**
     * Must mirror writeToParcel field for field. The !! calls throw if a string slot holds null.
     * readStringList fills the tags list in place, which at this point is the ArrayList from the
     * field initializer.
     */
    constructor(source: Parcel): this(source.readLong()) {
        resourceId = source.readString()!!
        richTextTitle = source.readString()!!
        createdAtDate = source.readString()!!
        startPosition = source.readString()!!
        endPosition = source.readString()!!
        richTextContent = source.readString()!!
        richTextNotes = source.readString()!!
        source.readStringList(tags)
    }

    /**
     * This write order is the parcel layout. A new field must be added at the same position here
     * and in the Parcel constructor, or every later field reads shifted data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(clippingId)
        writeString(resourceId)
        writeString(richTextTitle)
        writeString(createdAtDate)
        writeString(startPosition)
        writeString(endPosition)
        writeString(richTextContent)
        writeString(richTextNotes)
        writeStringList(tags)
    }

    override fun describeContents() = 0

    /**
     * The copy keeps the same id, so it equals the original. The tags list is assigned by
     * reference, so both holders share one list object.
     */
    fun createCopy()
        = ClippingStateHolder(clippingId).also {
            it.resourceId = resourceId
            it.createdAtDate = createdAtDate
            it.startPosition = startPosition
            it.endPosition = endPosition
            it.richTextTitle = richTextTitle
            it.richTextContent = richTextContent
            it.richTextNotes = richTextNotes
            it.tags = tags
    }

    fun isNewClipping() = clippingId == Long.MIN_VALUE

    /**
     * Only the id is compared. Two holders with different text but the same id are equal, and
     * every unsaved holder equals every other unsaved one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClippingStateHolder) return false
        return clippingId == other.clippingId
    }

    override fun hashCode() = clippingId.hashCode()

    override fun toString() = "ClippingStateHolder(clippingId=$clippingId)"

    val clippingId: Long
    var resourceId = ""
    var createdAtDate = ""
    var startPosition = ""
    var endPosition = ""
    var richTextTitle = ""
    var richTextContent = ""
    var richTextNotes = ""
    var tags: List<String> = ArrayList()

    companion object CREATOR : Parcelable.Creator<ClippingStateHolder> {
        override fun createFromParcel(parcel: Parcel): ClippingStateHolder = ClippingStateHolder(parcel)

        override fun newArray(size: Int): Array<ClippingStateHolder?> = arrayOfNulls(size)

        // The keys ResourceId, TextRange and Tags must all be present, or the !! calls throw. The
        // resource helper is opened and closed by use around all the reads from it.
        fun loadAsNewClipping(bundle: Bundle): ClippingStateHolder {
            ThreadUtility.verifyThreadIsInBackground()

            val resourceId = bundle.getString("ResourceId")!!
            val textRange = bundle.getString("TextRange")!!
            val tags = bundle.getStringArrayList("Tags")!!

            return CommonLogosServices.getJavaResourceHelper().use {
                it.loadResource(resourceId)
                val richTextArticleName = RichText.fromPlainTextToRichTextParagraphs(it.getArticleName(textRange))
                // The creation date is the current time as an ISO 8601 string. The notes start as
                // rich text built from an empty string.
                val createdDate = DateUtility.toIso8601(Date(), false)
                val startPosition = it.getStartPosition(textRange)
                val endPosition = it.getEndPosition(textRange)
                val richTextEmptyNotes = RichText.fromPlainTextToRichTextParagraphs("")
                // Content containing an Alternate element is run through cleanRichTextXml, and
                // other content is kept as is. Null content passes through here and throws at the
                // !! below.
                val richTextContent = it.getRichTextContent(textRange, WorkState.NONE)?.let { content ->
                    if (content.contains("<Alternate>"))
                        RichTextUtility.cleanRichTextXml(content)
                    else
                        content
                }
                ClippingStateHolder(
                        clippingId = null,
                        resourceId = resourceId,
                        title = richTextArticleName,
                        date = createdDate,
                        start = startPosition,
                        end = endPosition,
                        content = richTextContent!!,
                        notes = richTextEmptyNotes,
                        tags = tags)
            }
        }

        // Keeps the existing clipping's id, so the result counts as new only if that id is
        // Long.MIN_VALUE. The title, content and notes come from the clipping's own serializers.
        fun loadWithExisting(existing: ClippingBase): ClippingStateHolder {
            ThreadUtility.verifyThreadIsInBackground()

            return existing.run {
                ClippingStateHolder(
                        clippingId = clippingId,
                        resourceId = resourceId,
                        title = serializeRichTextTitle(),
                        date = createdAtDate,
                        start = startPosition,
                        end = endPosition,
                        content = serializeRichTextContent(),
                        notes = serializeRichTextNotes(),
                        tags = tags)
            }
        }
    }
}
