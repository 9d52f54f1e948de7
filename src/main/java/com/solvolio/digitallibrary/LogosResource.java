/*
 * Wraps one library resource whose content lives behind a native handle, plus metadata files in a
 * bundle directory. Methods that need the handle call loadResource, which creates the handle on
 * first use and caches it in m_nativePointer until close releases it. Those methods then pass the
 * handle to a matching native method. The string-parsing and offset-based factories take the
 * SinaiLock for the resource id themselves; the other handle-backed methods only check that the
 * caller already holds it. Table of contents, relative position index and verse map data are read
 * as files from the bundle path without loading the native resource.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.EnumSetUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.CrashUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@UsedByNative
public abstract class LogosResource implements Resource {
    private static final String TAG = "LogosResource";

    /**
     * Also the key for every SinaiLock lock and verifyLocked check in this class, so all threads
     * working on one resource id share the same lock.
     */
    protected final String m_resourceId;

    /**
     * Together with m_resourceId this is the only state compared by equals and hashCode.
     */
    protected final String m_version;

    protected final CommonResourceType m_type;

    /**
     * Scanned by getAudioTargetId for the trait with the "audio-target:" prefix.
     */
    protected final List<String> m_traits;

    protected final URI m_resourceUri;

    /**
     * Directory from which toc.json, the toc subtree, tocindex.json, versemap.xml and the audio
     * folder are resolved; it is also handed to the native loader.
     */
    protected final String m_resourceBundlePath;

    protected final ImageLoader m_imageLoader;

    /**
     * Supplied by the constructor's caller rather than computed here; returned by isRightToLeft
     * and passed to the native load.
     */
    protected final boolean m_defaultLangRightToLeft;

    /**
     * Cache for getDrmRestrictions; null means not computed yet, and once set it is never cleared,
     * not even by close.
     */
    private DrmRestrictions m_drmRestrictions;

    /**
     * Zero means no native resource is loaded. It is set only by loadResource on a successful load
     * and reset to zero by close.
     */
    protected long m_nativePointer;

    /**
     * Describes the most recent loadResource call: reset to NONE on each call, OTHER on
     * cancellation, otherwise decoded from the native result.
     */
    private ResourceError m_lastError;

    protected final String m_resourceLanguage;

    /**
     * Matched exactly and case-sensitively against the resource language, so a regional tag such
     * as "ar-EG" is not found here.
     */
    private static final Set<String> RIGHT_TO_LEFT_LANGUAGES = Sets.newHashSet(
            "he",
            "arc",
            "syr",
            "ar");

    /**
     * Only stores its arguments; no native work happens until a method calls loadResource.
     * hashCode requires resourceId and version to be non-null.
     */
    public LogosResource(String resourceId,
                         String version,
                         CommonResourceType type,
                         List<String> traits,
                         URI resourceUri,
                         String resourceBundlePath,
                         ImageLoader imageLoader,
                         boolean defaultLangRightToLeft,
                         String resourceLanguage) {
        super();
        m_resourceId = resourceId;
        m_version = version;
        m_type = type;
        m_traits = traits;
        m_resourceUri = resourceUri;
        m_resourceBundlePath = resourceBundlePath;
        m_imageLoader = imageLoader;

        // Starts at NONE so getLastError reports no error before any load has been tried.
        m_lastError = ResourceError.NONE;
        m_defaultLangRightToLeft = defaultLangRightToLeft;
        m_resourceLanguage = resourceLanguage;
    }

    /**
     * Releases the native handle if the owner never called close; the repeat call is harmless
     * because close zeroes the pointer after releasing.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public String getResourceId() {
        return m_resourceId;
    }

    @Override
    public String getVersion() {
        return m_version;
    }

    @Override
    public String getLanguage() {
        return m_resourceLanguage;
    }

    @Override
    public boolean isBible() {
        return m_type == CommonResourceType.Bible;
    }

    @Override
    public boolean isBibleNotes() {
        return m_type == CommonResourceType.BibleNotes;
    }

    @Override
    public boolean isStudyBible() {
        return m_type == CommonResourceType.StudyBible;
    }

    @Override
    public boolean isDailyDevotional() {
        return m_type == CommonResourceType.DailyDevotional;
    }

    @Override
    public boolean isLectionary() {
        return m_type == CommonResourceType.BibleLectionary;
    }

    @Override
    public boolean isMediaResourceType() {
        return CommonResourceType.MEDIA_TYPES.contains(m_type);
    }

    @Override
    public boolean isDictionaryLike() {
        return CommonResourceType.DICTIONARY_TYPES.contains(m_type);
    }

    @Override
    public boolean isRightToLeft() {
        return m_defaultLangRightToLeft;
    }

    @Override
    public boolean canDeleteVerseMap() {
        return false;
    }

    @Override
    public boolean deleteVerseMap() {
        throw new UnsupportedOperationException("Cannot delete verse map file");
    }

    /**
     * True only when the audio-target trait exists and has a non-empty value.
     */
    @Override
    public boolean isAudioTarget() {
        return !StringUtility.isNullOrEmpty(getAudioTargetId());
    }

    @Override
    public ResourceError getLastError() {
        return m_lastError;
    }

    /**
     * A null or empty language gives false. Otherwise it is a plain set lookup: "he" gives true,
     * while "HE" or "he-IL" give false.
     */
    static boolean isDefaultLanguageRightToLeft(String language) {
        if (StringUtility.isNullOrEmpty(language)) {
            return false;
        }
        return RIGHT_TO_LEFT_LANGUAGES.contains(language);
    }

    /**
     * Takes the lock itself, so it can be called without holding it. A Resource entry naming
     * another resource only produces a warning report; the position is still built against this
     * resource. A missing Resource entry passes silently.
     */
    @Override
    public LogosResourcePosition loadPositionFromString(String positionParameters) {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            ParametersDictionary parameters = new ParametersDictionary(positionParameters);

            String resourceId = parameters.get("Resource");
            if (resourceId != null && !m_resourceId.equals(resourceId)) {
                CrashUtility.reportWarning(Log.ERROR, TAG, "loadPositionFromString(savedParams=" + positionParameters + ") called with m_resourceId=" + m_resourceId);
            }

            return LogosResourcePosition.createPositionFromParameters(this, parameters);
        }
    }

    /**
     * Splits a saved range into its StartPosition and EndPosition strings. The range's Resource
     * and Version are appended to each, so every endpoint goes through the same parsing and
     * resource check as a standalone position.
     */
    @Override
    public ResourceTextRange loadTextRangeFromString(String rangeString) {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            ParametersDictionary parameters = new ParametersDictionary(rangeString);

            LogosResourcePosition start = loadPositionFromString(parameters.get("StartPosition") + "|Resource=" + parameters.get("Resource") + "|Version=" + parameters.get("Version"));
            LogosResourcePosition end = loadPositionFromString(parameters.get("EndPosition") + "|Resource=" + parameters.get("Resource") + "|Version=" + parameters.get("Version"));

            // Either endpoint failing to parse makes the whole range unavailable.
            if (start == null || end == null)
                return null;

            // A reversed range is logged and rejected; equal start and end positions are accepted
            // as an empty range.
            if (start.compareTo(end) > 0) {
                Log.w(TAG, "Text range end position precedes start position: " + rangeString);
                return null;
            } else {
                return new LogosResourceTextRange(start, end);
            }
        }
    }

    /**
     * Writes the same keys loadTextRangeFromString reads. Each position is serialized into its own
     * nested ParametersDictionary string.
     */
    @Override
    public String saveTextRangeToString(ResourceTextRange textRange) {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            // Any other ResourceTextRange implementation throws IllegalArgumentException here.
            Preconditions.checkArgument(textRange instanceof LogosResourceTextRange);
            LogosResourceTextRange logosTextRange = (LogosResourceTextRange) textRange;

            ParametersDictionary parameters = new ParametersDictionary();

            parameters.put("Resource", m_resourceId);
            parameters.put("Version", m_version);

            LogosResourcePosition start = logosTextRange.getStart();
            ParametersDictionary startPositionParameters = new ParametersDictionary();
            start.addPersistableProperties(startPositionParameters);
            parameters.put("StartPosition", startPositionParameters.toString());

            try {
                // A range with zero indexed length is saved without EndPosition. If the end
                // position cannot be resolved, the exception is logged and the string is returned
                // without EndPosition.
                if (logosTextRange.getIndexedLength() != 0) {
                    LogosResourcePosition end = logosTextRange.getEnd();
                    ParametersDictionary endPositionParameters = new ParametersDictionary();
                    end.addPersistableProperties(endPositionParameters);
                    parameters.put("EndPosition", endPositionParameters.toString());
                }
            } catch (ResourcePositionLoadException exc) {
                Log.w(TAG, exc);
            }

            return parameters.toString();
        }
    }

    /**
     * Loads the native resource first. A failed or cancelled load gives null, with the reason left
     * in getLastError.
     */
    @Override
    public LogosResourcePosition createPositionFromIndexedOffset(int offset, WorkState workState) {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            if (!loadResource(workState))
                return null;

            return LogosResourcePosition.createPositionFromIndexedOffset(this, offset);
        }
    }

    @Override
    public LogosResourceTextRange createTextRangeFromIndexedOffset(int startOffset, int length, WorkState workState) {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            if (!loadResource(workState))
                return null;

            LogosResourcePosition start = LogosResourcePosition.createPositionFromIndexedOffset(this, startOffset);
            // The end is the exclusive offset past the range: start 100 with length 25 yields
            // positions at offsets 100 and 125.
            LogosResourcePosition end = LogosResourcePosition.createPositionFromIndexedOffset(this, startOffset + length);

            if (start == null || end == null)
                return null;

            return new LogosResourceTextRange(start, end);
        }
    }

    /**
     * Unlike the parsing methods, this one requires the caller to already hold the resource lock.
     * Media resource types get a MediaResourceDisplay and all others a LogosResourceDisplay. An
     * IllegalStateException thrown while building the display is logged and turned into a null
     * result.
     */
    @Override
    public ResourceDisplay createResourceDisplay(ResourceDisplaySettings displaySettings,
                                                 ResourcePreferences resourcePrefs,
                                                 boolean popup,
                                                 WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        ResourceDisplay display = null;
        try {
            display = this.isMediaResourceType()
                    ? new MediaResourceDisplay(this, displaySettings, resourcePrefs, popup, workState)
                    : new LogosResourceDisplay(this, displaySettings, resourcePrefs, popup, workState);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to create resource display", e);
        }
        return display;
    }

    @Override
    public LogosResourcePosition findDisplayArticlePosition(String articleId, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LogosResourcePosition.createArticlePositionFromArticleId(this, articleId);
    }

    @Override
    public LogosResourcePosition findDisplayArticleStartPosition(String articleId, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LogosResourcePosition.createArticleStartPositionFromArticleId(this, articleId);
    }

    @Override
    public ResourcePosition getContentsPosition(WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return GetContentsPositionNative(m_nativePointer);
    }

    /**
     * Reads tocindex.json straight from the bundle without loading the native resource. A missing
     * file or a null JSON parse result gives null.
     */
    @Override
    public ResourceRelativePositionIndex loadRelativePositionIndex(WorkState workState) {
        File tocIndexFile = getRelativePositionIndexFile();
        if (!tocIndexFile.exists()) {
            Log.w(TAG, "File did not exist " + tocIndexFile.getAbsolutePath());
            return null;
        }

        RelativePositionIndexData[] data = JsonUtility.fromJson(
                tocIndexFile,
                new TypeReference<RelativePositionIndexData[]>() {
                });

        return data != null ? new LogosResourceRelativePositionIndex(this, data) : null;
    }

    /**
     * Resolves the JSON file for the requested node through getTocFile. It returns null both when
     * the file is missing and when parsing yields no entries.
     */
    @Override
    public TableOfContentsData loadTableOfContents(TableOfContentsPath path, WorkState workState) {
        File tocFile = getTocFile(path);
        if (!tocFile.exists())
            return null;

        TableOfContentsData tocData = new TableOfContentsData();
        tocData.entries = getTocEntries(tocFile);
        return tocData.entries != null ? tocData : null;
    }

    @Override
    public VerseMapData loadVerseMap(WorkState workState) {
        return loadVerseMap();
    }

    /**
     * The native side returns a LogosBitmap wrapper; a null wrapper, for example for unknown
     * baggage, becomes a null Bitmap.
     */
    @Override
    public Bitmap loadBitmap(String baggageFileName, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        LogosBitmap nativeBitmap = LoadLogosBitmap(m_nativePointer, baggageFileName);
        return nativeBitmap != null ? nativeBitmap.getBitmap() : null;
    }

    @Override
    public MediaMetadata loadMediaMetadata(String mediaName, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LoadMediaMetadata(m_nativePointer, mediaName);
    }

    @Override
    public MediaMetadata loadMediaMetadataForArticleId(String articleIdString, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LoadMediaMetadataForArticleId(m_nativePointer, articleIdString);
    }

    @Override
    public MediaMetadata loadMediaMetadataForIndexedOffset(long indexedOffset, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LoadMediaMetadataForIndexedOffset(m_nativePointer, indexedOffset);
    }

    /**
     * The result is computed once and cached for the lifetime of this object. When workState is
     * null, no load is attempted, so the native call receives the current handle as it stands,
     * which is zero if nothing is loaded.
     */
    @Override
    public DrmRestrictions getDrmRestrictions(WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        // If we already have drm restrictions for this resource, return them. Otherwise, when a
        // work state is given, try to load the resource.
        if (m_drmRestrictions != null) {
            return m_drmRestrictions;
        } else if (workState != null && !loadResource(workState)) {
            return null;
        }

        // A null native result is cached as no restrictions. Otherwise the four ints are enum
        // ordinals in fixed order: index 0 is copy, 1 image copy, 2 print and 3 watermark. An
        // ordinal outside an enum's values() throws ArrayIndexOutOfBoundsException.
        int[] restrictions = GetDrmRestrictions(m_nativePointer, null);

        if (restrictions == null) {
            m_drmRestrictions = DrmRestrictions.getNoRestrictions();
        } else {
            m_drmRestrictions = new DrmRestrictions(
                    CopyRestriction.values()[restrictions[0]],
                    ImageCopyRestriction.values()[restrictions[1]],
                    PrintRestriction.values()[restrictions[2]],
                    WatermarkRestriction.values()[restrictions[3]]
            );
        }

        return m_drmRestrictions;
    }

    @Deprecated
    @Override
    public File getLocalAudioDirectory() {
        return new File(m_resourceBundlePath, "audio");
    }

    @Override
    public String loadMediaNameForArticleId(String articleIdString, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return LoadMediaNameForArticleId(m_nativePointer, articleIdString);
    }

    @Override
    public String mediaForLocalBaggage(String baggage, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        return MediaForLocalBaggage(m_nativePointer, baggage, workState);
    }

    /**
     * Looks up the trait value that follows the "audio-target:" prefix in m_traits.
     */
    @Override
    public String getAudioTargetId() {
        return IResourceInfoUtility.getTrait("audio-target:", m_traits);
    }

    /**
     * The native call fills a two-element min/max array. Cancellation is checked after the call
     * because the native work receives the same workState. For example, {0, 4800} becomes the
     * closed range [0..4800]; a min greater than max would make Range.closed throw.
     */
    @Override
    public Range<Integer> getScrollableResourceContentRange(WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;

        int[] minAndMax = GetScrollableResourceContentRange(m_nativePointer, null, workState);

        // workState must be non-null here; loadResource also calls isCancelled on it whenever
        // nothing is loaded yet.
        if (workState.isCancelled()) {
            return null;
        }

        return Range.closed(minAndMax[0], minAndMax[1]);
    }

    /**
     * Identity is resource id plus version only; bundle path, type, traits and load state are
     * ignored. Two wrappers for the same resource are therefore equal even if only one is loaded.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof LogosResource))
            return false;
        LogosResource other = (LogosResource) obj;
        return Objects.equal(m_resourceId, other.m_resourceId) &&
                Objects.equal(m_version, other.m_version);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the two consistent. Unlike equals, it
        // dereferences both fields, so they must be non-null.
        return HashCodeUtility.combineHashCodes(
                m_resourceId.hashCode(),
                m_version.hashCode());
    }

    @Override
    public String toString() {
        return "LogosResource[resourceId=" + m_resourceId + ", version=" + m_version + ", local=" + this.isLocal() + "]";
    }

    /**
     * Safe to call repeatedly. After it runs, the next loadResource creates a fresh native handle.
     * The cached DRM restrictions are kept.
     */
    @Override
    public void close() {
        if (m_nativePointer != 0) {
            ReleaseResourceNative(m_nativePointer);
            m_nativePointer = 0;
        }
    }

    /**
     * Returns -1 for a null id or a failed load. It loads with WorkState.NONE rather than a
     * caller-supplied state.
     */
    int articleIdToArticleNumber(String articleIdString) {

        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (articleIdString == null)
            return -1;

        if (!loadResource(WorkState.NONE))
            return -1;

        return ArticleIdToArticleNumber(m_nativePointer, articleIdString);
    }

    /**
     * The load happens before the -1 check, so even a sentinel argument can trigger loading the
     * native resource.
     */
    public String articleNumberToArticleId(int articleNumber) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return null;

        if (articleNumber == -1)
            return null;
        return ArticleNumberToArticleId(m_nativePointer, articleNumber);
    }

    /**
     * Opens the verse map XML through an 8 KB buffer. An IOException is logged and gives null. The
     * finally block closes the stream in every case, including when it was never opened and is
     * still null.
     */
    private VerseMapData loadVerseMap() {
        File verseMapFile = getVerseMapFile();
        if (!verseMapFile.exists()) {
            Log.w(TAG, "File did not exist " + verseMapFile.getAbsolutePath());
            return null;
        }

        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(verseMapFile), 8192);
            return ResourceUtility.loadVerseMap(this.getResourceId(), stream, false);
        } catch (IOException exc) {
            Log.w(TAG, exc);
            return null;
        } finally {
            StreamUtility.closeQuietly(stream);
        }
    }

    /**
     * Checks for the file again because callers other than loadTableOfContents may pass any file.
     * It parses the whole file as a JSON array of entries.
     */
    private TableOfContentsEntryData[] getTocEntries(File tocFile) {
        if (!tocFile.exists()) {
            Log.w(TAG, "File did not exist " + tocFile.getAbsolutePath());
            return null;
        }
        return JsonUtility.fromJson(
                tocFile,
                new TypeReference<TableOfContentsEntryData[]>() {
                });
    }

    protected File getRelativePositionIndexFile() {
        File metaDir = new File(m_resourceBundlePath);
        return new File(metaDir, "tocindex.json");
    }

    /**
     * An empty path maps to <bundle>/toc.json. A non-group path [2, 5] maps to
     * <bundle>/toc/2/5/toc.json. A group at offset 40 with size 20 under the same path maps to
     * <bundle>/toc/2/5/40-60.json, where the upper bound is offset plus size.
     */
    protected File getTocFile(TableOfContentsPath path) {
        File metaDir = new File(m_resourceBundlePath);

        File pathToUse;
        if (path.isEmpty()) {
            pathToUse = new File(metaDir, "toc.json");
        } else {
            File test = new File(metaDir, "toc");
            for (int pathPart : path.getPath()) {
                test = new File(test, String.valueOf(pathPart));
            }

            if (path.isGroup()) {
                test = new File(test,
                        path.getGroupOffset() + "-"
                                + (path.getGroupOffset() + path.getGroupSize())
                                + ".json");
            } else {
                test = new File(test, "toc.json");
            }
            pathToUse = test;
        }

        return pathToUse;
    }

    protected File getVerseMapFile() {
        File metaDir = new File(m_resourceBundlePath);
        return new File(metaDir, "versemap.xml");
    }

    /**
     * Lazy loader shared by every handle-backed method. Once a handle exists it returns true
     * immediately, without checking cancellation or the lock. Only an actual load requires the
     * lock. The native call returns one long that is either a handle or an error code: its low 32
     * bits, taken by the int cast, are decoded as a ResourceError, and only a NONE result stores
     * the value as the handle.
     */
    protected boolean loadResource(WorkState workState) {
        m_lastError = ResourceError.NONE;
        if (m_nativePointer != 0)
            return true;

        if (workState.isCancelled()) {
            m_lastError = ResourceError.OTHER;
            return false;
        }

        SinaiLock.INSTANCE.verifyLocked(m_resourceId);
        long resourcePointer = LoadResourceNative(
                m_resourceId,
                m_version,
                m_resourceUri.toString(),
                m_resourceBundlePath,
                workState,
                isRightToLeft(),
                m_resourceLanguage,
                LicenseManager.getInstance().isFactbookFeatureUnlocked()
        );
        m_lastError = ResourceError.fromInt((int) resourcePointer);
        if (m_lastError == ResourceError.NONE) {
            m_nativePointer = resourcePointer;
        }
        return m_nativePointer != 0;
    }

    // Resource Native Methods
    private native long LoadResourceNative(String resourceId,
                                           String version,
                                           String uri,
                                           String resourceBundlePath,
                                           WorkState workState,
                                           boolean rightToLeft,
                                           String resourceLanguage,
                                           boolean isFactbookFeatureUnlocked);

    private native void ReleaseResourceNative(long nativePointer);

    private native ResourcePosition GetContentsPositionNative(long nativePointer);

    private native LogosBitmap LoadLogosBitmap(long nativePointer, String baggageFileName);

    private native int[] GetDrmRestrictions(long nativePointer, int[] retArray);

    private native MediaMetadata LoadMediaMetadata(long nativePointer, String mediaName);

    private native MediaMetadata LoadMediaMetadataForArticleId(long nativePointer, String articleIdString);

    private native MediaMetadata LoadMediaMetadataForIndexedOffset(long nativePointer, long indexedOffset);

    private native String LoadMediaNameForArticleId(long nativePointer, String articleIdString);

    private native String MediaForLocalBaggage(long nativePointer, String baggage, WorkState workState);

    private native int ArticleIdToArticleNumber(long nativePointer, String articleIdString);

    private native String ArticleNumberToArticleId(long nativePointer, int articleNumber);

    private native String LoadRichText(long nativePointer, ResourcePosition startRange, ResourcePosition endRange);

    private native int[] GetScrollableResourceContentRange(long nativePointer, int[] retArray, WorkState workState);

    private native int GetFirstDisplayArticle(long nativePointer);

    private native int GetNextArticleFromArticle(long nativePointer, int articleNumber);

    private native int GetPreviousArticleFromArticle(long nativePointer, int articleNumber);

    private native int GetDisplayArticleCount(long nativePointer);

    private native int GetSupportedDisplayFeaturesNative(long nativePointer);

    /**
     * Returns -1 when the native resource cannot be loaded.
     */
    public int getDisplayArticleCount() {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return -1;

        return GetDisplayArticleCount(m_nativePointer);
    }

    /**
     * -1 from the native side means the resource has no display articles, which is reported as
     * null.
     */
    public ResourceDisplayArticle getFirstDisplayArticle() {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return null;

        int articleNumber = GetFirstDisplayArticle(m_nativePointer);
        if (articleNumber == -1)
            return null;

        return new LogosResourceDisplayArticle(this, articleNumber);
    }

    /**
     * Throws IllegalStateException for non-media resources. The article chain is walked from the
     * first article via getNextArticle, calling the callback with metadata and id for each
     * article. Articles without metadata are logged and skipped but still counted. Success means
     * the walk covered exactly the native article count: if 10 are expected and the chain ends
     * after 8, the result is false. The caller must hold the lock, because getDisplayArticleCount
     * checks it.
     */
    @Override
    public boolean enumerateDisplayArticleMediaMetadata(RunnableOfT2<MediaMetadata, String> nextArticleIdAndMedia) {
        Preconditions.checkState(isMediaResourceType(), "resource must be a media resource");
        if (!loadResource(WorkState.NONE))
            return false;

        int articleCount = getDisplayArticleCount();

        ResourceDisplayArticle currentArticle = getFirstDisplayArticle();
        int articlesProcessed = 0;
        if (currentArticle != null) {
            while (currentArticle != null) {
                // Assumes the chain yields LogosResourceDisplayArticle instances; any other type
                // would throw ClassCastException.
                String articleId = ((LogosResourceDisplayArticle) currentArticle).getArticleId();
                MediaMetadata metadata = loadMediaMetadataForArticleId(articleId, WorkState.NONE);
                if (metadata != null) {
                    nextArticleIdAndMedia.run(metadata, articleId);
                } else {
                    Log.w(TAG, "Unable to find mediaMetadata for resource article " + currentArticle);
                }

                currentArticle = currentArticle.getNextArticle();
                ++articlesProcessed;
            }
        }

        boolean success = articlesProcessed == articleCount;
        if (!success) {
            Log.w(TAG, "Unable to load all articles while loading media metadata. Want " + articleCount
                    + "; received " + articlesProcessed);
        }

        return success;
    }

    /**
     * Both a -1 input and a -1 native result mean there is no article, and both return null.
     */
    public LogosResourceDisplayArticle getPreviousArticleFromArticle(int articleNumber) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return null;

        if (articleNumber == -1)
            return null;

        int newArticleNumber = GetPreviousArticleFromArticle(m_nativePointer, articleNumber);
        if (newArticleNumber == -1)
            return null;

        return new LogosResourceDisplayArticle(this, newArticleNumber);
    }

    /**
     * Mirrors getPreviousArticleFromArticle, stepping forward instead; null marks the end of the
     * chain that enumerateDisplayArticleMediaMetadata walks.
     */
    public LogosResourceDisplayArticle getNextArticleFromArticle(int articleNumber) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return null;

        if (articleNumber == -1)
            return null;

        int newArticleNumber = GetNextArticleFromArticle(m_nativePointer, articleNumber);
        if (newArticleNumber == -1)
            return null;

        return new LogosResourceDisplayArticle(this, newArticleNumber);
    }

    /**
     * The native side returns a bitmask that EnumSetUtility converts to a set. A failed load gives
     * an empty set rather than null, so callers can iterate without a check.
     */
    public EnumSet<ResourceDisplaySettings.DisplayFeature> getSupportedDisplayFeatures() {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(WorkState.NONE))
            return EnumSet.noneOf(ResourceDisplaySettings.DisplayFeature.class);

        int rawDisplayFeatures = GetSupportedDisplayFeaturesNative(m_nativePointer);
        return EnumSetUtility.toEnumSet(rawDisplayFeatures, ResourceDisplaySettings.DisplayFeature.class);
    }

    /**
     * Passes the range's start and end positions to the native side and returns its rich text
     * string. A failed or cancelled load gives null.
     */
    String loadRichTextContent(LogosResourceTextRange range, WorkState workState) {
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        if (!loadResource(workState))
            return null;
        return LoadRichText(m_nativePointer, range.getStart(), range.getEnd());
    }
}
