/*
 * Declares the operations the app uses on a single library resource, grouped by the block comments
 * into audio, contents, display, downloads, files, links and loading. Many loaders take a
 * WorkState alongside their arguments. Not every implementation supports every operation: the
 * remote implementation returns null for the milestone index and searcher, and fetches files on
 * demand behind loadRelativePositionIndex, loadTableOfContents and loadVerseMap.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;

import com.google.common.collect.Range;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.search.ResourceSearcher;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.WorkState;

import java.io.Closeable;
import java.io.File;

@KeepForProguard
public interface Resource extends Closeable
{
    /*
     * AUDIO
     */
    public String getAudioTargetId();

    @Deprecated
    File getLocalAudioDirectory();


    public boolean isAudioTarget();

    /*
     * CONTENTS
     */
    // Asks resource to figure out what resource position best corresponds to the title page/contents
    public ResourcePosition getContentsPosition(WorkState workState);

    /*
     * DISPLAY
     */
    public Range<Integer> getScrollableResourceContentRange(WorkState workState);

    /*
     * DOWNLOAD/EXTERNAL
     */
    public MediaMetadata loadMediaMetadata(String mediaForIndexedOffset, WorkState workState);
    public String mediaForLocalBaggage(String baggageId, WorkState workState);

    /*
     * FILES
     */
    public ResourceRelativePositionIndex loadRelativePositionIndex(WorkState workState);
    /**
     * In the remote implementation these three loaders first download their file if it is absent,
     * so a call can block on that download.
     */
    public TableOfContentsData loadTableOfContents(TableOfContentsPath tocId, WorkState workState);
    public VerseMapData loadVerseMap(WorkState workState);
    public boolean deleteVerseMap();
    /**
     * Pairs with deleteVerseMap; the remote implementation answers true here, and its
     * deleteVerseMap returns false when no file was removed.
     */
    public boolean canDeleteVerseMap();
    public DrmRestrictions getDrmRestrictions(WorkState workState);

    /*
     * LINKS
     */
    // Parses a string, turns it into a resource position or a text range that this resource understands
    public ResourcePosition loadPositionFromString(String str);
    public ResourceTextRange loadTextRangeFromString(String str);
    // Save a text range to a string
    public String saveTextRangeToString(ResourceTextRange range);

    /*
     * LOADING
     */
    public ResourceDisplay createResourceDisplay(ResourceDisplaySettings displaySettings, ResourcePreferences resourcePreferences, boolean forcePositionUpdate, WorkState workState);

    /**
     * Produces a separate instance for the same resource; the remote implementation builds it from
     * the same constructor arguments.
     */
    public Resource cloneResource();

    public String getVersion();

    public String getLanguage();

    public boolean isDailyDevotional();
    
    public boolean isBible();
    
    public boolean isBibleNotes();
    
    public boolean isDictionaryLike();
    
	public boolean isLectionary();

    public boolean isStudyBible();

    public ResourceSearcher getResourceSearcher();

    /*
     * LOADING - LOCAL
     */
    public Bitmap loadBitmap(String baggageId, WorkState workState);

    public String loadArticleRichText(String tagAttributes, WorkState workState);

    /**
     * The remote rich-text variant may wrap the preview in a right-to-left paragraph, judged from
     * textRange's resource, while its plain-text variant returns the preview as fetched.
     */
    public String loadReferencePreviewRichText(IDataTypeReference dataTypeReference, ResourceTextRange textRange,
            WorkState workState);

    public String loadReferencePreviewPlainText(IDataTypeReference dataTypeReference, ResourceTextRange textRange,
            WorkState workState);

    public ResourcePosition findDisplayArticlePosition(String indexedOffset, WorkState workState);

    public ResourcePosition findDisplayArticleStartPosition(String indexedOffset, WorkState workState);

    public ResourcePosition createPositionFromIndexedOffset(int indexedOffset, WorkState workState);
    public ResourceTextRange createTextRangeFromIndexedOffset(int startIndexedOffset, int endIndexedOffset, WorkState workState);

    /**
     * May return null, as the remote implementation does, so callers must check it; the same holds
     * for getResourceSearcher.
     */
    public ResourceMilestoneIndex getLocalMilestoneIndex();
    public MediaMetadata loadMediaMetadataForArticleId(String articleId, WorkState workState);
    public MediaMetadata loadMediaMetadataForIndexedOffset(long indexedOffset, WorkState workState);

    public String loadMediaNameForArticleId(String articleId, WorkState workState);

    public boolean enumerateDisplayArticleMediaMetadata(RunnableOfT2<MediaMetadata, String> displayArticleMediaHandler);

    public boolean isRightToLeft();

    public boolean isMediaResourceType();

    /**
     * False for the remote implementation, whose content is fetched through a service.
     */
    public boolean isLocal();

    public String getResourceId();

    /**
     * Redeclared without a throws clause, so callers holding a Resource can close it without
     * handling IOException.
     */
    public void close();

    public ResourceError getLastError();
}
