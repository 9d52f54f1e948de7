/*
 * Turns a comparison response into list items, one per verse-content comparison. For each one, it
 * keeps only the resources found in the given resourceInfos and treats the first of them as base
 * text. It splits every other resource's text into SAME, VARIANT and BASE runs using its diff
 * segments. It then lays the blocks out as rich text and serializes that rich text to XML. The
 * data type manager, layout utility and serializer are created once per converter and reused for
 * every item.
 */
package com.solvolio.commonlogos.guides.textcomparison3.presenter

import com.lansavio.biblecomparisonapi.v1.models.ComparisonKind
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareBlockLayoutSettings
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRun
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRunType
import com.solvolio.commonlogos.guides.textcomparison3.model.Comparison
import com.solvolio.commonlogos.guides.textcomparison3.model.TextCompareBlock
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.utility.android.ApplicationUtility

import java.util.Locale

class DataItemConverter {
    private val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
    private val textComparisonLayoutUtility = TextComparisonLayoutUtility()
    private val serializer = ResourceRichTextUtility.getDefaultResourceSerializer()

    /**
     * Returns items in response order; a null comparisons list yields an empty list, and other
     * comparison kinds are skipped.
     */
    fun convertResponseToCompareBlocks(response: GetComparisonResponseDto, resourceInfos: List<IResourceInfo>): List<TextComparison3Item> {
        return arrayListOf<TextComparison3Item>().apply {
            response.comparisons?.run {
                filter { it.kind == ComparisonKind.VERSECONTENT }.forEach {
                    val compareBlocks = arrayListOf<TextCompareBlock>()
                    val resourceIds = arrayListOf<String>()
                    // The raw reference string is null when verseContent or its reference is
                    // missing.
                    val reference = dataTypeManager.tryLoadReference(it.verseContent?.reference?.raw)
                    // Every run and compared block is tagged English, whatever the resource's
                    // language.
                    val language = Locale.ENGLISH
                    // Resources missing from resourceInfos are dropped first, so the first
                    // remaining resource, not the first in the response, becomes the base.
                    it.verseContent?.resources?.filterNotNull()?.filter { resourceDto ->
                        resourceInfos.any { resourceInfo -> resourceDto.resourceId == resourceInfo.resourceId }
                    }?.run {
                        forEach { resourceDto ->
                            resourceIds.add(resourceDto.resourceId!!)
                            val resourceReference = dataTypeManager.tryLoadReference(resourceDto.resourceReference?.raw)
                            // The first matching resource is the base text; the others are compared against it
                            if (resourceDto.resourceId !== resourceIds.first()) {
                                val seqContent = arrayListOf<CompareRun>()
                                var index = 0
                                (resourceDto.diffSegments ?: emptyList()).forEach { segment ->
                                    val segmentStart = segment.offset ?: 0
                                    // A non-empty segment marks text present in this resource:
                                    // with text "abcdef", offset 2 and length 2, this emits SAME
                                    // "ab" and VARIANT "cd", and index becomes 4.
                                    if (segment.length != 0) {
                                        if (segmentStart > index) {
                                            val normalText = (resourceDto.text ?: "").substring(index, segmentStart)
                                            seqContent.add(CompareRun(CompareRunType.SAME, normalText, language))
                                            index = segmentStart
                                        }
                                        val comparedText = resourceDto.text?.substring(segmentStart, segmentStart + (segment.length
                                                ?: 0)) ?: ""
                                        seqContent.add(CompareRun(CompareRunType.VARIANT, comparedText, language))
                                        index += segment.length ?: 0
                                    } else {
                                        // A zero-length segment marks text found only in the base:
                                        // the gap before the offset is emitted as SAME, then the
                                        // removed text as BASE, and index stops at the offset.
                                        if (segmentStart != 0) {
                                            val normalText = resourceDto.text?.substring(index, segmentStart) ?: ""
                                            seqContent.add(CompareRun(CompareRunType.SAME, normalText, language))
                                            index = segmentStart
                                        }
                                        val comparedText = segment.removed ?: ""
                                        seqContent.add(CompareRun(CompareRunType.BASE, comparedText, language))
                                    }
                                }
                                // Emits the remaining tail as SAME; with "abcdef" and index 4 that
                                // is "ef", and nothing when index has reached the end.
                                if (index <= (resourceDto.text?.length ?: 0) - 1) {
                                    val normalText = resourceDto.text?.substring(index, resourceDto.text!!.length)
                                    seqContent.add(CompareRun(CompareRunType.SAME, normalText!!, language))
                                }
                                // Word and difference totals are left at zero.
                                val comparison = Comparison(seqContent, 0, 0)
                                compareBlocks.add(TextCompareBlock(resourceDto.text ?: "", comparison, resourceReference, Locale.ENGLISH, resourceDto.percentDifference))
                            } else {
                                val text = resourceDto.text ?: ""
                                // The base block carries no comparison, language or
                                // percentDifference.
                                compareBlocks.add(TextCompareBlock(text, null, resourceReference))
                            }
                        }
                    }

                    // Follows resourceInfos order, not response order, limited to resources kept
                    // for this comparison.
                    val currentResourceInfos = arrayListOf<IResourceInfo>()
                    resourceInfos.forEach {
                        if (resourceIds.contains(it.resourceId)) currentResourceInfos.add(it)
                    }

                    // A new default settings object is passed for each item.
                    val richTextElements = textComparisonLayoutUtility.generateRowRichTextLayout(compareBlocks.toList(), currentResourceInfos, CompareBlockLayoutSettings())
                    val richTextXml = serializer.writeRichTextToXml(richTextElements)

                    add(TextComparison3Item(richTextXml, reference))
                }
            }
        }
    }

}
