/*
 * Searches one resource for a query, optionally limited to Bible reference ranges, and gathers the
 * hits as SearchResultData. search() turns the reference range into triples of article id, start
 * offset and end offset, sorted by article id, using the verse map and milestone index. It caches
 * those triples together with the range and passes them to the native Search. onParagraph matches
 * paragraph text per milestone and appends to m_results, which search() resets before the native
 * call and returns as an array afterwards. Calls must not overlap, and m_searching rejects a
 * second search while one is running.
 */
package com.solvolio.digitallibrary.search;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.BibleReferencePointRange;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IBibleReferenceRange;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.utility.IndexedRangeSet;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.CrashUtility;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Pattern;

@UsedByNative
public class LogosResourceSearcher implements ResourceSearcher {
    private static final boolean LOG_DEBUG = false;
    private static final String TAG = "ResourceSearcher";
    private static final int MAX_ARTICLE = Integer.MAX_VALUE;

    private LogosResource m_resource;
    /**
     * Reference range the cached offsets were built for; each new range is compared with it so
     * that an unchanged range skips recomputation.
     */
    private ReferenceRange m_referenceRange;
    private boolean m_hasResolvedRanges;
    private String m_query;
    private boolean m_searching = false;
    private String m_resourceAbbreviatedTitle;
    private String m_resourceTitle;
    private MultiPatternMatcher m_multiPatternMatcher;
    private ResourcePositionFinder m_resourcePositionFinder;
    private PreviewText m_previewTextCreator;
    private int m_resultLimit;
    private List<SearchResultData> m_results;
    /**
     * Flat array of article id, start offset and end offset triples, starting at slot 0 and sorted
     * by article id; only the first m_rangeArticlesIDsAndOffsetsCount slots are meaningful.
     */
    private int[] m_rangeArticlesIDsAndOffsets;
    /**
     * Number of used slots, three per range; zero means the search has no range limit.
     */
    private int m_rangeArticlesIDsAndOffsetsCount;
    /**
     * Current length of the offsets array; it grows to fit but never shrinks.
     */
    private int m_rangeMaxSizeArticlesIDsAndOffsets;

    /**
     * Construct a search for the specified resource
     * @param resource The resource.
     */
    public LogosResourceSearcher(Resource resource) {
        m_multiPatternMatcher = new MultiPatternMatcher();
        m_resourcePositionFinder = new ResourcePositionFinder();
        m_previewTextCreator = new PreviewText();

        // The cast throws ClassCastException for any Resource that is not a LogosResource.
        m_resource = (LogosResource)resource;
        m_rangeArticlesIDsAndOffsetsCount = 0;
        // A starting capacity of 16 slots holds five triples before
        // setRangeArticleIdOffsetsFromMap needs a larger array.
        m_rangeMaxSizeArticlesIDsAndOffsets = 16;
        m_rangeArticlesIDsAndOffsets = new int[m_rangeMaxSizeArticlesIDsAndOffsets];
        m_rangeArticlesIDsAndOffsets[0] = 0;
    }

    /**
     * Lets the matcher turn indexed offsets into positions and find the milestone at a position,
     * both against the enclosing searcher's resource.
     */
    private class ResourcePositionFinder implements MatchPositionFinder {
        @Override
        public ResourcePosition createPositionFromIndexedOffset(int indexedOffset) {
            return m_resource.createPositionFromIndexedOffset(indexedOffset, WorkState.NONE);
        }

        @Override
        public Milestone getMilestone(ResourcePosition resourcePosition) {
            // Non-Bible resources get no milestone, so their results keep the article name as
            // title; for Bibles the first milestone at the position is used.
            if (m_resource.isBible()) {
                List<Milestone> milestones = m_resource.getLocalMilestoneIndex().getMilestonesAtPosition(resourcePosition);
                if (milestones.size() > 0) {
                    return milestones.get(0);
                }
            }
            return null;
        }
    }

    @Override
    public SearchResultData[] search(String query, ReferenceRange referenceRange, ResourcePosition startPosition, int resultLimit, WorkState workState) {
        Preconditions.checkNotNull(query, "query parameter to LogosResourceSearcher.search() cannot be null.");
        // Checked before m_searching is set, so a rejected overlapping call does not clear the
        // running search's flag.
        Preconditions.checkState(!m_searching, "Already searching for " + m_query);

        m_multiPatternMatcher.setQuery(query);
        m_query = query;

        try {
            m_searching = true;
            m_resultLimit = resultLimit;
            m_results = Lists.newArrayList();
            int[] rangeArticlesOffsetsTemp = null;

            // Compute and store ranges offsets.
            if (computeReferenceRangeOffsets(referenceRange)) {
                // Sorted by article id in ascending order, so the flattened triples come out
                // sorted by article.
                SortedMap<Integer, IndexedRangeSet> articleIdToRangeSetMap = Maps.newTreeMap();
                VerseMapData verseMap = m_resource.loadVerseMap(WorkState.NONE);
                // Throwing here skips the native search entirely, so search() returns an empty
                // array after the failure is reported.
                if (verseMap == null) {
                    String message = "VerseMap data not available to determine reference ranges";
                    throw new LogosResourceSearcherException(message);
                }
                for (IDataTypeReference reference : referenceRange.getReferences()) {
                    IBibleReference bibleReferencePoint = (IBibleReference) reference;
                    // A single reference becomes a one-point range with itself as start and end,
                    // while a range keeps its own start and end references.
                    IBibleReferenceRange bibleReferenceRange = reference instanceof IBibleReferenceRange ? (IBibleReferenceRange)bibleReferencePoint : null;
                    BibleReferencePointRange parent = bibleReferenceRange == null ?
                            new BibleReferencePointRange(bibleReferencePoint, bibleReferencePoint) :
                            new BibleReferencePointRange((IBibleReference) bibleReferenceRange.getStartReference(), (IBibleReference) bibleReferenceRange.getEndReference());
                    // An empty granular set is treated as missing verse-map data and aborts the
                    // whole search, not just this reference.
                    Set<BibleReferencePointRange> granularBibleReferenceRangeData = verseMap.getGranularBibleReferenceRangeSet(parent);
                    if (granularBibleReferenceRangeData.isEmpty()) {
                        String message = "VerseMap data not available to determine granular reference range";
                        throw new LogosResourceSearcherException(message);
                    }
                    for (BibleReferencePointRange bibleReferencePointRange : granularBibleReferenceRangeData) {
                        ResourceTextRange start = m_resource.getLocalMilestoneIndex().getMilestoneTextRange(bibleReferencePointRange.getStartReference(), true);
                        // References with no milestone in this resource are skipped and contribute
                        // no offsets.
                        if (start == null) {
                            continue;
                        }
                        ResourceTextRange end = m_resource.getLocalMilestoneIndex().getMilestoneTextRange(bibleReferencePointRange.getEndReference(), true);
                        ResourcePosition startPos = start.getStart();
                        // The range ends at the end milestone's end only when that milestone
                        // exists and does not end before the start milestone; otherwise it shrinks
                        // to the start milestone's own text range.
                        ResourcePosition endPos = end != null && start.getEnd().compareTo(end.getEnd()) <= 0 ? end.getEnd() : start.getEnd();
                        // Fill range arrays
                        rangeArticlesOffsetsTemp = GetArticleRanges(m_resource, startPos, endPos, rangeArticlesOffsetsTemp);
                        int rangeArticlesOffsetsCount = rangeArticlesOffsetsTemp[0];
                        for (int i = 1; i < rangeArticlesOffsetsCount; i += 3) {
                            IndexedRangeSet rangeSet = articleIdToRangeSetMap.get(rangeArticlesOffsetsTemp[i]);
                            if (rangeSet == null) {
                                rangeSet = new IndexedRangeSet();
                                articleIdToRangeSetMap.put(rangeArticlesOffsetsTemp[i], rangeSet);
                            }
                            // Offsets are added as closed ranges, so both endpoints are inclusive,
                            // and are gathered per article across every reference.
                            rangeSet.add(Range.closed(rangeArticlesOffsetsTemp[i + 1], rangeArticlesOffsetsTemp[i + 2]));
                        }
                    }
                }

                // Reached only after every reference succeeds, so m_referenceRange changes only on
                // full success and a failed range is recomputed next time.
                setRangeArticleIdOffsetsFromMap(articleIdToRangeSetMap, referenceRange);
            } else if (!hasReferenceRange(referenceRange)) {
                m_referenceRange = null;
                m_rangeArticlesIDsAndOffsetsCount = 0;
            }

            // The used slot count goes with the array because the array can be longer than its
            // meaningful prefix.
            Search(m_resource, query, startPosition, resultLimit, m_rangeArticlesIDsAndOffsetsCount,
                    m_rangeArticlesIDsAndOffsets, workState);

        } catch (LogosResourceSearcherException e) {
            // The failure is reported without rethrowing, and whatever results were collected,
            // possibly none, are still returned.
            CrashUtility.reportCaughtException(e);
        } finally {
            // Cleared in finally so an exception cannot leave the searcher refusing all later
            // searches.
            m_searching = false;
        }

        return m_results.toArray(new SearchResultData[0]);
    }

    private native int[] GetArticleRanges(Resource resource, ResourcePosition startPosition,
                                          ResourcePosition endPosition, int[] rangeArticlesOffsetsTemp);

    private native void Search(Resource resource, String query, ResourcePosition startPosition, int resultLimit,
                               int rangeArticlesIDsAndOffsetsCount, int[] rangeArticlesIDsAndOffsets, WorkState workState);

    /**
     * Matches one paragraph and appends one result per milestone group, then returns true once
     * m_results holds at least m_resultLimit entries. Every group from the paragraph is added
     * before that check, so the list can exceed the limit, and a limit of zero or less reports
     * true on the first call.
     */
    public boolean onParagraph(String articleName, String articleText, int start,
                               int end, int paragraphOffset) {
        boolean isResultLimitReached = false;

        List<List<Match>> results;
        // Matching runs under the per-resource lock because the position finder resolves offsets
        // and milestones through m_resource.
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            results = m_multiPatternMatcher.getMatchesByMilestone(articleText, start, end,
                paragraphOffset, m_resource.isBible(), m_resourcePositionFinder);
        }

        if (!results.isEmpty()) {
            for (List<Match> milestoneMatches : results) {
                Match firstMatch = milestoneMatches.get(0);
                SearchResultData searchResult = new SearchResultData();
                searchResult.preview = m_previewTextCreator.createPreviewText(articleText, start, milestoneMatches);
                searchResult.resourceId = m_resource.getResourceId();
                searchResult.resourceTitle = getBestResourceTitleForItem(articleName);
                searchResult.title = articleName;
                searchResult.startPosition = firstMatch.getResourcePosition();

                // For Bible hits the milestone's short plain-text reference replaces the article
                // name as the title.
                if (firstMatch.getMilestone() != null) {
                    searchResult.title = firstMatch.getMilestone().reference.renderCurrentLocalePlainTextShort();
                }

                m_results.add(searchResult);
            }
        }

        if (m_results.size() >= m_resultLimit) {
            isResultLimitReached = true;
        }

        return isResultLimitReached;
    }

    /**
     * Wraps the query in word-boundary anchors and matches case-insensitively, non-ASCII letters
     * included; the query text is inserted as a regular expression.
     */
    private Pattern buildPattern(String query) {
        return Pattern.compile(String.format("\\b%s\\b", query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private boolean hasReferenceRange(ReferenceRange referenceRange) {
        return referenceRange != null && referenceRange.getReferences() != null && referenceRange.getReferences().size() > 0;
    }

    /**
     * Titles are fetched from the library catalog once and cached, but if the best title comes
     * back null the lookup repeats on later calls. The abbreviated title is preferred, the full
     * title is the fallback, and null is returned when neither qualifies.
     */
    private String getBestResourceTitleForItem(String itemTitle) {
        if (m_resourceTitle == null) {
            ResourceFieldSet fieldSet = new ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE);
            IResourceInfo info = LogosServices.getLibraryCatalog().getResourceInfo(m_resource.getResourceId(), fieldSet);

            m_resourceAbbreviatedTitle = IResourceInfoUtility.getBestAbbreviatedTitle(info);
            m_resourceTitle = IResourceInfoUtility.getBestTitle(info);
        }

        if (IsGoodTitle(m_resourceAbbreviatedTitle, itemTitle)) {
            return m_resourceAbbreviatedTitle;
        } else if (IsGoodTitle(m_resourceTitle, itemTitle)) {
            return m_resourceTitle;
        }

        return null;
    }

    /**
     * A title qualifies when it is non-empty and the item title does not already end with "- "
     * plus that title. For example, item "Intro - Abc" rejects "Abc" but accepts "Abcd", and a
     * null item title accepts any non-empty title.
     */
    private static boolean IsGoodTitle(String resourceTitle, String resultTitle) {
        return resourceTitle != null && !resourceTitle.isEmpty()
            && (resultTitle == null || !resultTitle.endsWith("- " + resourceTitle));
    }

    private boolean computeReferenceRangeOffsets(ReferenceRange referenceRange) {
        // Guava's Objects.equal is null-safe, so a null cached range paired with a non-empty new
        // range triggers computation.
        return !Objects.equal(referenceRange, m_referenceRange) && hasReferenceRange(referenceRange);
    }

    private void setRangeArticleIdOffsetsFromMap(SortedMap<Integer, IndexedRangeSet> articleIdToRangeSetMap,
                                                 ReferenceRange referenceRange) {
        // See if we need to allocate a new array; each range takes three slots.
        int rangeCount = 0;
        // The first pass only counts ranges across all articles, to size the array.
        for (IndexedRangeSet rangeSet : articleIdToRangeSetMap.values()) {
            for (Object range : rangeSet.getRanges()) {
                rangeCount++;
            }
        }
        // This allows one slot more than the triples need. For example, 5 ranges give 16 and fit
        // the initial array, while 6 ranges need 19 and force a new one.
        int newSize = (rangeCount * 3) + 1;
        if (newSize > m_rangeMaxSizeArticlesIDsAndOffsets) {
            m_rangeArticlesIDsAndOffsets = new int[newSize];
            m_rangeMaxSizeArticlesIDsAndOffsets = newSize;
        }

        // Remembered so that the next search with an equal range reuses these triples.
        m_referenceRange = referenceRange;
        int rangeArticlesIDsAndOffsetsIndex = 0;
        // Triples are written from slot 0, unlike the native temp array, so the final count is
        // three times the number of ranges.
        for (Integer articleId : articleIdToRangeSetMap.keySet()) {
            IndexedRangeSet rangeSet = articleIdToRangeSetMap.get(articleId);
            for (Range<Integer> range : rangeSet.getRanges()) {
                m_rangeArticlesIDsAndOffsets[rangeArticlesIDsAndOffsetsIndex++] = articleId;
                m_rangeArticlesIDsAndOffsets[rangeArticlesIDsAndOffsetsIndex++] = range.lowerEndpoint();
                m_rangeArticlesIDsAndOffsets[rangeArticlesIDsAndOffsetsIndex++] = range.upperEndpoint();
            }
        }

        m_rangeArticlesIDsAndOffsetsCount = rangeArticlesIDsAndOffsetsIndex;
    }
}
