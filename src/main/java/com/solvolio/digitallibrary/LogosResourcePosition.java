/*
 * Identifies a place in a Logos resource by article number and offset, and resolves it lazily
 * through native lookups into an article id, a flat indexed offset and a relative position,
 * caching the last two on the instance. Positions are rebuilt from a ParametersDictionary by
 * createPositionFromParameters and written back by addPersistableProperties, which stores the
 * article id plus surrounding context so native code can relocate the position when the resource
 * version differs. Equality, hashing and ordering use only resource, article and offset, so cached
 * values never affect comparisons. createPositionFromParameters, getArticleName and
 * getRelativePosition verify the caller already holds the resource's SinaiLock, while
 * getIndexedOffset acquires it itself.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Objects;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.CrashUtility;

@UsedByNative
public final class LogosResourcePosition extends ResourcePosition {
    private static final String TAG = "LogosResourcePosition";

    /**
     * Article and Offset are all that's strictly necessary to store a position, but they're
     * vulnerable to resource version changes. The context information allows for version independent
     * relocation of the position (useful for bookmarks and such).
     */
    private final int m_article;
    private final int m_offset;
    private final LogosResource m_resource;

    /**
     * Flat offset from the native lookup; INDEXED_OFFSET_NOT_CACHED (-1) means not yet resolved,
     * so the lookup runs again on the next call.
     */
    private int m_indexedOffset;
    /**
     * Relative position cache; null means not yet looked up.
     */
    private Float m_relativePosition;
    /**
     * Article length known to this instance; 0 means unknown, which turns off the end-of-article
     * rewrite in normalizeOffset.
     */
    private int m_articleLength = 0;

    /**
     * Keys shared by addPersistableProperties and createPositionFromParameters; ARTICLE holds an
     * article id, ARTICLE_NUMBER a plain number.
     */
    private static final String OFFSET = "Offset";
    private static final String ARTICLE = "Article";
    private static final String ARTICLE_NUMBER = "ArticleNumber";
    private static final String CONTEXT_TEXT = "Context";
    private static final String CONTEXT_OFFSET_IN_CONTEXT = "OffsetInContext";
    private static final String CONTEXT_ARTICLE_LENGTH = "ArticleLength";
    private static final String INDEXED_OFFSET = "IndexedOffset";

    private static final int INDEXED_OFFSET_NOT_CACHED = -1;
    private static final float RELATIVE_POSITION_NOT_CACHED = -1f;

    /**
     * Slots of the two-element out array that the native getContext fills.
     */
    private static final int INDEX_ARTICLE_LENGTH = 0;
    private static final int INDEX_OFFSET_IN_CONTEXT = 1;

    public LogosResourcePosition(LogosResource resource, int article, int offset) {
        super(resource);
        m_article = article;
        m_offset = offset;
        m_indexedOffset = INDEXED_OFFSET_NOT_CACHED;
        m_relativePosition = null;
        m_resource = resource;
    }

    /**
     * Tries three sources in priority order: an IndexedOffset key wins, then an article (by number
     * or by id) together with Offset, then the empty key, whose value is looked up as a display
     * article to find its start. Returns null when no key set matches, when native creation yields
     * nothing, or when a number fails to parse, because NumberFormatException is caught and only
     * logged.
     */
    public static LogosResourcePosition createPositionFromParameters(LogosResource resource, ParametersDictionary parameters) {
        SinaiLock.INSTANCE.verifyLocked(resource.getResourceId());

        LogosResourcePosition position = null;
        try {
            if (parameters.containsKey(INDEXED_OFFSET)) {
                int indexedOffset = Integer.parseInt(parameters.get(INDEXED_OFFSET));
                position = createPositionFromIndexedOffset(resource, indexedOffset);
            } else if ((parameters.containsKey(ARTICLE_NUMBER) || parameters.containsKey(ARTICLE)) && parameters.containsKey(OFFSET)) {
                int articleNumber;
                // ArticleNumber takes precedence over Article when both are present.
                if (parameters.containsKey(ARTICLE_NUMBER)) {
                    articleNumber = Integer.parseInt(parameters.get(ARTICLE_NUMBER));
                } else {
                    // Ids are mapped to numbers through the resource; -1 means the id is unknown.
                    articleNumber = resource.articleIdToArticleNumber((parameters.get(ARTICLE)));
                }
                // An unknown id falls back to reading the Article value itself as a number, so
                // "42" becomes article 42; a non-numeric id throws NumberFormatException and the
                // method returns null.
                if (articleNumber == -1) {
                    Log.w(TAG, "Unable to find article " + parameters.get(ARTICLE));
                    articleNumber = Integer.parseInt(parameters.get(ARTICLE));
                }
                int offset = Integer.parseInt(parameters.get(OFFSET));
                String context = null;
                // Without a Version key the resource's current version is passed to the native
                // relocation.
                String version = parameters.containsKey("Version") ? parameters.get("Version") : resource.getVersion();
                if (parameters.containsKey(CONTEXT_TEXT)) {
                    context = parameters.get(CONTEXT_TEXT);
                }
                // Missing context fields default to 0, and a missing Context leaves the text null;
                // native code receives them as they are.
                int contextOffset = 0;
                if (parameters.containsKey(CONTEXT_OFFSET_IN_CONTEXT)) {
                    contextOffset = Integer.parseInt(parameters.get(CONTEXT_OFFSET_IN_CONTEXT));
                }
                int contextArticleLength = 0;
                if (parameters.containsKey(CONTEXT_ARTICLE_LENGTH)) {
                    contextArticleLength = Integer.parseInt(parameters.get(CONTEXT_ARTICLE_LENGTH));
                }

                position = createPositionFromArticleOffsetContext(resource, version, articleNumber, offset, context, contextOffset, contextArticleLength);
            } else if (parameters.containsKey("")) {
                position = resource.findDisplayArticleStartPosition(parameters.get(""), WorkState.NONE);
            }
        } catch (NumberFormatException e) {
            Log.w(LogosResourcePosition.TAG, e);
        }

        return position;
    }

    @Override
    public String getArticleName() {
        SinaiLock.INSTANCE.verifyLocked(m_resource.getResourceId());
        return lookupArticleId(m_resource, m_article, m_offset);
    }

    @Override
    public int getIndexedOffset() throws ResourcePositionLoadException {
        // The lock is released by try-with-resources before the cached value is returned.
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            // it's safe to cache positive responses, but not negative ones since we could have
            // just done an insertion
            if (m_indexedOffset == INDEXED_OFFSET_NOT_CACHED) {
                m_indexedOffset = lookupIndexedOffset(m_resource, m_article, m_offset);
            }

            // A value still at -1 after the lookup means native resolution failed; the failure is
            // thrown rather than cached, so a later call tries again.
            if (m_indexedOffset == INDEXED_OFFSET_NOT_CACHED) {
                throw new ResourcePositionLoadException("Failed to resolve indexedOffset");
            }
        }
        return m_indexedOffset;
    }

    @Override
    public Float getRelativePosition() {
        SinaiLock.INSTANCE.verifyLocked(m_resource.getResourceId());
        // After the first lookup every returned value is kept, so native code is asked only once
        // per instance.
        if (m_relativePosition == null) {
            m_relativePosition = lookupRelativePosition(m_resource, m_article, m_offset);
        }

        return m_relativePosition;
    }

    /**
     * Returns this unless the offset equals a known, nonzero article length; then it returns a new
     * position at offset 0 of the next article, e.g. article 5, offset 120, length 120 becomes
     * article 6, offset 0.
     */
    public LogosResourcePosition normalizeOffset() {
        LogosResourcePosition adjusted = this;
        // If we're at the length of the article, instead of being at the end of the last line, represent the position another way.
        if (m_articleLength == m_offset && m_articleLength != 0) {
            // The new position is not equal to this one under equals, since its article and offset
            // differ.
            adjusted = new LogosResourcePosition(m_resource, m_article + 1, 0);
            // If we've cached other information about the article we need to retain it.
            adjusted.m_indexedOffset = m_indexedOffset;
            adjusted.m_relativePosition = m_relativePosition;
            adjusted.m_articleLength = m_articleLength;
        }
        return adjusted;
    }

    @Override
    public LogosResource getResource() {
        return m_resource;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof LogosResourcePosition)) {
            return false;
        }

        LogosResourcePosition other = (LogosResourcePosition) object;
        // Cached fields are left out so two positions match regardless of what each has resolved;
        // hashCode combines the same three values.
        return Objects.equal(m_resource, other.m_resource) && m_article == other.m_article && m_offset == other.m_offset;
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(m_resource.hashCode(), m_article, m_offset);
    }

    @Override
    public String toString() {
        ParametersDictionary parameters = new ParametersDictionary();
        parameters.put("Resource", m_resource.getResourceId());
        parameters.put("Version", m_resource.getVersion());
        parameters.put(ARTICLE_NUMBER, String.valueOf(m_article));
        parameters.put(OFFSET, String.valueOf(m_offset));
        return parameters.toString();
    }

    @Override
    public int compareTo(ResourcePosition resourcePosition) {
        // A null argument sorts before this position.
        if (resourcePosition == null) {
            return 1;
        }
        if (!(resourcePosition instanceof LogosResourcePosition)) {
            throw new IllegalArgumentException("Cannot compare resource positions of different types");
        }

        // Positions from different resources are still compared after the mismatch is reported.
        if (!Objects.equal(getResource(), resourcePosition.getResource())) {
            CrashUtility.reportWarning(Log.ERROR, TAG, "Comparing positions from different resources, this: " + this.toString() + " other: " + resourcePosition.toString());
        }
        final LogosResourcePosition other = (LogosResourcePosition) resourcePosition;

        final int articleDiff = m_article - other.m_article;
        // Orders by article, then by offset, using subtraction: article 3 offset 10 against
        // article 3 offset 4 gives 6; article 2 against article 5 gives -3 whatever the offsets.
        return (articleDiff == 0) ? (m_offset - other.m_offset) : articleDiff;
    }

    @Override
    public int getArticleNumber() {
        return m_article;
    }

    @Override
    protected void addPersistableProperties(ParametersDictionary properties) {
        // Saved as the article id rather than the number, so reloading goes through
        // articleIdToArticleNumber in createPositionFromParameters.
        properties.put(ARTICLE, m_resource.articleNumberToArticleId(m_article));
        properties.put(OFFSET, String.valueOf(m_offset));
        int[] contextOutInfo = new int[2];
        contextOutInfo[INDEX_ARTICLE_LENGTH] = 0;
        contextOutInfo[INDEX_OFFSET_IN_CONTEXT] = 0;
        // The native call writes the article length and the offset within the returned context
        // into the array's two slots.
        String context = getContext(contextOutInfo);
        // Context information can't always be generated; record the failure instead.
        if (context != null) {
            properties.put(CONTEXT_ARTICLE_LENGTH, Integer.toString(contextOutInfo[INDEX_ARTICLE_LENGTH]));
            properties.put(CONTEXT_OFFSET_IN_CONTEXT, Integer.toString(contextOutInfo[INDEX_OFFSET_IN_CONTEXT]));
            properties.put(CONTEXT_TEXT, context);
        } else {
            properties.put("PersistSaveFailure", "true");
        }
    }

    // ************************************************************************
    // native methods
    // ************************************************************************
    private native String lookupArticleId(Resource resource, int article, int offset);

    private native int lookupIndexedOffset(Resource resource, int article, int offset);

    private static native LogosResourcePosition createPositionFromArticleOffsetContext(Resource resource, String resourceVersion,
                                                                                      int article, int offset, String contextText, int offsetInContext, int articleLength);

    static native LogosResourcePosition createArticlePositionFromArticleId(LogosResource logosResource, String articleId);

    static native LogosResourcePosition createArticleStartPositionFromArticleId(LogosResource logosResource, String articleId);

    public static native LogosResourcePosition createPositionFromIndexedOffset(LogosResource resource, int indexedOffset);

    private native float lookupRelativePosition(Resource resource, int article, int offset);

    private native String getContext(int[] articleLengthOutValue);

    private static native boolean nativeClassInit();

    static {
        // If native bindings cannot be set up, class initialization fails with this
        // RuntimeException, which the JVM wraps in ExceptionInInitializerError, so no instance can
        // exist without them.
        if (!nativeClassInit()) {
            throw new RuntimeException("native init failed");
        }
    }
}
