/*
 * Supplies community-note markup for the displayed text of one resource, backed by a cache of note
 * lists fetched from a web service and keyed by reference, indexed offset and length.
 * generateMarkupForTarget builds a key for the target region, draws whatever notes are cached for
 * it, and requests an async load when the entry is missing or flagged for refresh. loadDataCore
 * fetches notes for a key, sending the cached eTag, and cacheDataCore merges the result into the
 * cache. A self-rescheduling dispatcher flags entries older than two minutes, and a local
 * broadcast flags every entry; both only set flags, so reloading happens on the next markup pass.
 * Every cache access is guarded by synchronizing on the filter instance.
 */
package com.solvolio.commonlogos.communitynotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReferenceCommunityNoteInfo;
import com.solvolio.commonlogos.TextRangeCommunityNoteInfo;
import com.solvolio.commonlogos.web.LansavioService;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleDataType;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.visualmarkup.CachingVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.CommunityNoteMarkup;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange;
import com.solvolio.digitallibrary.visualmarkup.notes.CachedVisualFilterData;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * The load parameters pair a cache key with the eTag of the cached copy, and the result carries
 * the notes, the server's eTag and the HTTP status that cacheDataCore inspects.
 */
public final class CommunityNotesVisualFilter extends CachingVisualFilter<CommunityNoteVisualFilterLoadParams, CommunityNoteInfosResult> {

    private static final String TAG = "CommunityNotesVisualFilter";

    /**
     * Two minutes, 120000 ms, is used both as the dispatcher's repeat period and as the age after
     * which onRefreshCache flags an entry.
     */
    private static final long CACHE_STALE_MILLISECONDS = TimeUtility.minutesToMilliseconds(2);

    /**
     * Opened lazily by loadDataCore; toString only checks it for null.
     */
    private Resource m_resource;
    private final String m_resourceId;
    /**
     * Guarded by synchronized(this) and kept at no more than 50 entries by pruneCache.
     */
    private final Map<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo> m_communityNotesCache;
    private final DispatcherCaller m_refreshCacheCaller;
    
    public CommunityNotesVisualFilter(String resourceId) {
        m_resourceId = resourceId;

        // The callback reschedules itself after each run, so the staleness check repeats every
        // period until close cancels it; the isClosed check stops a run that fires after close.
        m_refreshCacheCaller = new DispatcherCaller(CACHE_STALE_MILLISECONDS, new Runnable() {
            @Override
            public void run() {
                if (isClosed()) {
                    return;
                }

                onRefreshCache();
                m_refreshCacheCaller.callSoon();
            }
        });
        m_refreshCacheCaller.callSoon();
        
        m_communityNotesCache = Maps.newHashMap();
        // This action string must match the one compared in m_receiver.onReceive.
        IntentFilter filter = new IntentFilter("CommunityNotesManager.ACTION_COMMUNITY_NOTES_MODIFIED");
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(m_receiver, filter);
    }

    @Override
    public void close() {
        super.close();
        // Cancelling stops the periodic refresh and unregistering stops broadcasts from reaching a
        // closed filter.
        m_refreshCacheCaller.cancel();
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .unregisterReceiver(m_receiver);
    }
    
    @Override
    public void generateMarkupForTarget(ResourceMarkupTarget markupTarget) {
        ResourceTextRange displayTextRange = markupTarget.getTargetRegion().getTextRange();
        String articleName = displayTextRange.getStart().getArticleName();
        Log.i(TAG, "generateMarkupForTarget resourceId " + displayTextRange.getResource().getResourceId()
                + " " + "articleName " + articleName);

        // If the region's indexed position cannot be loaded, nothing is drawn and no load is
        // requested.
        int startIndexedOffset;
        int startIndexedLength;
        try {
            startIndexedOffset = displayTextRange.getIndexedOffset();
            startIndexedLength = displayTextRange.getIndexedLength();
        } catch (ResourcePositionLoadException e) {
            Log.w(TAG, e);
            return;
        }

        List<Milestone> markupMilestones = markupTarget.getTargetRegion().getMilestones();

        // Stays null when the region has no milestones or no best attachment reference; the key is
        // still built with a null reference, so notes can still be requested by offset and length
        // alone.
        IDataTypeReference forwardBibleReference = null;
        if (!markupMilestones.isEmpty()) {
            forwardBibleReference =
                    DataTypeUtility.bestAttachmentReferenceFromReferences(Milestone
                            .toReferences(markupMilestones));
        }

        if (forwardBibleReference == null) {
            Log.d(TAG, "No community note references in " + articleName);
        }

        CachedCommunityNotesInfoKey key = new CachedCommunityNotesInfoKey(forwardBibleReference, startIndexedOffset, startIndexedLength);
        boolean loadNeeded = true;
        List<CommunityNoteInfo> infos;
        String eTag = null;
        
        // The lookup runs under the lock, but the captured list is used after it is released; an
        // entry flagged for refresh is still drawn while its reload is pending.
        synchronized (this) {
            CachedCommunityNotesInfo cachedInfo = m_communityNotesCache.get(key);
            if(cachedInfo != null) {
                Log.d(TAG, "Obtained cached notes");
                cachedInfo.updateLastAccessed();
                infos = cachedInfo.getNotes();
                eTag = cachedInfo.getETag();
            } else {
                infos = null;
            }
            
            // A load is needed when no entry exists or the entry is flagged; the cached eTag goes
            // with the request so the server can answer Not Modified.
            if(cachedInfo != null && !cachedInfo.needsRefresh()) {
                loadNeeded = false;
            }
        }
        
        if(loadNeeded) {
            loadDataAsync(new CommunityNoteVisualFilterLoadParams(key, eTag));
        }
        
        // On the first pass for a key infos is null, so nothing is drawn until a load has been
        // cached and markup is generated again.
        if(infos != null) {
            if(infos.isEmpty()) {
                Log.d(TAG, "No notes to apply");
            } else {
                for(CommunityNoteInfo info : infos) {
                    // Reference notes are matched against every milestone start, so one note
                    // yields markup at each milestone whose start equals it.
                    if(info instanceof ReferenceCommunityNoteInfo) {
                        ReferenceCommunityNoteInfo idpInfo = (ReferenceCommunityNoteInfo) info;
                        
                        IDataTypeReference noteStartReference = idpInfo.getStartReference();
                        
                        for(Milestone milestone : markupMilestones) {
                            IDataTypeReference milestoneReference = milestone.reference;
                            IDataTypeReference milestoneStartPoint = DataTypeUtility.getStartPoint(milestoneReference);
                            
                            boolean isMatch;
                            // When both sides are bible references, the note's reference is
                            // converted into the milestone's bible data type before comparing, so
                            // references in different bible data types can still match.
                            if(milestoneStartPoint instanceof IBibleReference &&
                                    noteStartReference instanceof IBibleReference) {
                                IBibleReference milestoneBibleReference = (IBibleReference) milestoneStartPoint;
                                IBibleReference noteBibleReference = (IBibleReference) noteStartReference;
                                
                                IBibleDataType bibleDataType = (IBibleDataType) milestoneStartPoint.getDataType(); 
                                isMatch = milestoneBibleReference.equals(noteBibleReference.convertToBibleDataType(bibleDataType));
                            } else {
                                isMatch = milestoneStartPoint.equals(noteStartReference);
                            }
                            
                            if(isMatch) {
                                try {
                                    // The markup is placed at the matching milestone's indexed
                                    // offset, and addCommunityNote drops it if that offset falls
                                    // outside the displayed range.
                                    addCommunityNote(markupTarget, info, milestone.position.getIndexedOffset(), displayTextRange);
                                } catch (ResourcePositionLoadException e) {
                                    Log.w(TAG, e);
                                }
                            }
                        }
                    } else {
                        // Any note that is not a reference note is cast to
                        // TextRangeCommunityNoteInfo and placed at its own resource offset.
                        TextRangeCommunityNoteInfo textInfo = (TextRangeCommunityNoteInfo) info;
                        addCommunityNote(markupTarget, info, textInfo.getResourceOffset(), displayTextRange);
                    }
                }
            }
        }
    }
    
    @Override 
    public String toString() {
        // Each field part ends with a comma that the final setCharAt turns into the closing
        // parenthesis, giving for example "CommunityNotesVisualFilter(resourceId=abc)"; the id is
        // shown only once the resource has been opened.
        StringBuilder sb = new StringBuilder("CommunityNotesVisualFilter");
        sb.append('(');
        if(m_resource == null) {
            sb.append("resource=null,"); 
        } else {
            sb.append("resourceId=");
            sb.append(m_resourceId);
            sb.append(',');
        }
        
        sb.setCharAt(sb.length() - 1, ')');
        return sb.toString();
    }
    
    @Override 
    protected CommunityNoteInfosResult loadDataCore(CommunityNoteVisualFilterLoadParams params, WorkState workState) {        
        Stopwatch sw = Stopwatch.createStarted();
        // Opening is retried on each load until it succeeds, since m_resource stays null after a
        // failure.
        if(m_resource == null) {
            m_resource = LogosServices.getOpenResourceHelper().openResource(m_resourceId);
        }
        
        if(m_resource == null) {
            Log.w(TAG, "Couldn't open resource " + m_resourceId);
            return null;
        }
        // A new service is created for each load and closed right after the fetch.
        LansavioService faithlifService = new LansavioService();
        CommunityNoteInfosResult result;
        
        result = faithlifService.getNotesAggregate(m_resource,
                params.getKey().getReference(), 
                params.getKey().getOffset(), 
                params.getKey().getLength(), 
                params.getETag());
        faithlifService.close();
        
        // A result that arrives after the work was cancelled is discarded, so cacheDataCore
        // receives null and changes nothing.
        if(result == null || workState.isCancelled()) {
            return null;
        } else {
            Log.d(TAG, "loadDataCore() loaded " + (result.getNotes() == null ? null : result.getNotes().size()) + " note infos for " + m_resource.getResourceId() + 
                    " in " + sw.elapsed(TimeUnit.MILLISECONDS) + "ms" );
            return result;
        }
    }
    
    @Override 
    protected boolean cacheDataCore(CommunityNoteVisualFilterLoadParams params, CommunityNoteInfosResult result) { 
        boolean isUpdated = false;
        
        if(result != null && result.getNotes() != null) {
            synchronized(this) {
                CachedCommunityNotesInfo cachedNotes = m_communityNotesCache.get(params.getKey());
                if(cachedNotes != null) {
                    // Compares with List.equals, so an unchanged list keeps the existing entry and
                    // its eTag.
                    if(cachedNotes.getNotes().equals(result.getNotes())) {
                        Log.d(TAG, "The existing cache for " + params.getKey().toString() + " is up to date");
                        cachedNotes.setRefreshed();
                    } else {
                        Log.i(TAG, "Caching new items for " + params.getKey().toString() + ", size = " + result.getNotes().size() + ", previous was " + (cachedNotes == null ? null : cachedNotes.getNotes().size()));
                        // The replacement entry starts with fresh access and refresh times, so
                        // pruning right after it keeps it.
                        m_communityNotesCache.put(params.getKey(), new CachedCommunityNotesInfo(result.getNotes(), result.getETag()));
                        pruneCache();
                        // In this branch cachedNotes is never null, so the result is always true.
                        isUpdated = cachedNotes != null || result.getNotes().size() != 0;
                    }
                } else {
                    Log.i(TAG, "Caching new items for " + params.getKey().toString() + ", size = " + result.getNotes().size() + ", previous was " + (cachedNotes == null ? null : cachedNotes.getNotes().size()));
                    m_communityNotesCache.put(params.getKey(), new CachedCommunityNotesInfo(result.getNotes(), result.getETag()));
                    pruneCache();
                    // Here cachedNotes is null, so this is true only for a non-empty list; a first
                    // load of 0 notes stores an empty entry and returns false.
                    isUpdated = cachedNotes != null || result.getNotes().size() != 0;
                }
            }
        } else if(result != null && result.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            synchronized(this) {
                Log.i(TAG, "eTag matches the server");
                CachedCommunityNotesInfo cachedNotes = m_communityNotesCache.get(params.getKey());
                if(cachedNotes != null) {
                    cachedNotes.setRefreshed();
                }
            }
        } else {
            Log.d(TAG, "Null notes");
        }
        
        return isUpdated;
    }

    @Override
    protected void onDataModifiedCore() {
        // Entries are flagged rather than removed, so existing markup keeps showing while each key
        // is refetched with its eTag.
        synchronized(this) {
            for(CachedCommunityNotesInfo cachedInfo : m_communityNotesCache.values()) {
                cachedInfo.setNeedsRefresh();
            }
        }
    }
    
    private void addCommunityNote(ResourceMarkupTarget markupTarget, 
            CommunityNoteInfo communityNoteInfo,
            int resourceOffset,
            ResourceTextRange displayTextRange) {
        try {
            // Accepts offsets in the half-open range from the start to start plus length; with
            // offset 100 and length 20, offsets 100 through 119 pass and 120 does not.
            if(resourceOffset >= displayTextRange.getIndexedOffset() && 
                    resourceOffset < displayTextRange.getIndexedOffset() + displayTextRange.getIndexedLength()) {
                
                Log.d(TAG, "Adding markup for " + communityNoteInfo);
                
                // The markup is a zero-length range at the note's offset, with the icon chosen by
                // whether the current account has a note there.
                addCommunityNoteMarkup(markupTarget,
                        displayTextRange.getResource()
                        .createTextRangeFromIndexedOffset(resourceOffset, 0, WorkState.NONE),
                        communityNoteInfo,
                        communityNoteInfo.getCurrentAccountHasNote() ? CommunityNoteIconKind.CurrentAccount :
                            CommunityNoteIconKind.OtherAccount);
            }
            
        } catch (ResourcePositionLoadException e) {
            Log.w(TAG, e);
        }
    }
    
    private void addCommunityNoteMarkup(ResourceMarkupTarget target,
            ResourceTextRange communityNoteRange,
            CommunityNoteInfo comment,
            CommunityNoteIconKind labelKind) {
        CommunityNoteEmbeddedResourceDisplayUri displayUri;
        // The display URI identifies a reference note by its saved start reference and a
        // text-range note by its resource offset.
        if(comment instanceof ReferenceCommunityNoteInfo) {
            displayUri = new CommunityNoteEmbeddedResourceDisplayUri(((ReferenceCommunityNoteInfo) comment).getStartReference().saveToString());
        } else {
            displayUri = new CommunityNoteEmbeddedResourceDisplayUri(((TextRangeCommunityNoteInfo) comment).getResourceOffset());
        }
        CommunityNoteMarkup markup = new CommunityNoteMarkup(displayUri, labelKind);
        ResourceMarkupTextRange range = new ResourceMarkupTextRange(communityNoteRange, markup);
        target.addMarkupRange(range);
    }
    
    /**
     * Called only from cacheDataCore while it holds the lock on this filter.
     */
    private void pruneCache() {
        Log.d(TAG, "Cache size is " + m_communityNotesCache.size());
        
        if(m_communityNotesCache.size() > 50) {
            Log.d(TAG, "Reducing cache size to 50");
            // Keep only the 50 most recently accessed entries.
            final List<Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo>> cacheAsList = Lists.newArrayList(m_communityNotesCache.entrySet());
            
            Collections.sort(cacheAsList, new Comparator<Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo>>() {
                @Override
                public int compare(Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo> lhs,
                        Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo> rhs) {
                    // The arguments are reversed (rhs before lhs) to get descending order by
                    // last access time.
                    return Long.compare(rhs.getValue().getLastAccessed(), lhs.getValue().getLastAccessed());
                }
            });
            // After the descending sort the first 50 entries are the most recently accessed; with
            // 51 entries, the least recently accessed one is dropped.
            final List<Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo>> pruned = cacheAsList.subList(0, 50);
            
            // The list holds copies of the entries, so clearing the map does not affect it and the
            // kept entries can be put back.
            m_communityNotesCache.clear();
            for(Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo> e : pruned) {
                m_communityNotesCache.put(e.getKey(), e.getValue());
            }
        }
    }

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isClosed()) {
                return;
            }
            
            if("CommunityNotesManager.ACTION_COMMUNITY_NOTES_MODIFIED".equals(intent.getAction())) {
                // Only the modification broadcast is acted on; the broadcast carries no key, so
                // the base class's data-modified handling applies to the whole filter.
                onDataModified();
            }
        }
    };
    
    private void onRefreshCache() {
        synchronized(this) {
            Log.d(TAG, "onRefreshCache checking for stale notes");
            
            // With an entry refreshed at time 0 and a check at 121000 ms, the checkpoint is 1000,
            // which is later than 0, so the entry is flagged.
            Date checkPoint = new Date(new Date().getTime() - CACHE_STALE_MILLISECONDS);
            
            for(Entry<CachedCommunityNotesInfoKey, CachedCommunityNotesInfo> entry : m_communityNotesCache.entrySet()) {
                // Entries already flagged are skipped, so each is flagged once until a load
                // refreshes it.
                if(!entry.getValue().needsRefresh()) {
                    if(entry.getValue().getLastRefreshed() < checkPoint.getTime()) {
                        Log.d(TAG, "onRefreshCache marked notes for refresh: " + entry.getKey().toString());
                        entry.getValue().setNeedsRefresh();
                    }
                }
            }
        }
    }
    
    /**
     * Besides the notes and eTag it tracks two times: last access, which drives pruning, and last
     * refresh, which drives the two-minute staleness check; the refresh flag comes from the base
     * class.
     */
    private static class CachedCommunityNotesInfo extends CachedVisualFilterData {
        private final List<CommunityNoteInfo> m_notes;
        private String m_eTag;
        private long m_lastAccessed;
        private long m_lastRefreshed;
        
        public CachedCommunityNotesInfo(List<CommunityNoteInfo> notes, String eTag) {
            m_notes = notes;
            m_eTag = eTag;
            // Both times start at creation, so a new entry counts as fresh and recently used.
            m_lastAccessed = m_lastRefreshed = new Date().getTime();
        }
        
        public List<CommunityNoteInfo> getNotes() {
            return m_notes;
        }
        
        public String getETag() {
            return m_eTag;
        }
        
        public long getLastAccessed() {
            return m_lastAccessed;
        }
        
        public long getLastRefreshed() {
            return m_lastRefreshed;
        }
        
        public void updateLastAccessed() {
            m_lastAccessed = new Date().getTime();
        }
        
        @Override 
        public void setRefreshed() {
            super.setRefreshed();
            // Confirming an entry also renews its access time, so an entry still being refreshed
            // is kept when the cache is pruned.
            m_lastAccessed = m_lastRefreshed = new Date().getTime();
        }
    }
}
