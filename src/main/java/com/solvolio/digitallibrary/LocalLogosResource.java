/*
 * Represents a resource whose bundle lives on the device and whose content is read through native
 * calls. Construction opens a milestone index from milestoneindex.db in the bundle folder. Every
 * content method first calls loadResource and then passes m_nativePointer to native code,
 * returning null when the load fails or the text range is not a LogosResourceTextRange.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.search.LogosResourceSearcher;
import com.solvolio.digitallibrary.search.ResourceSearcher;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;

import java.io.File;
import java.net.URI;
import java.util.List;

@UsedByNative
final class LocalLogosResource extends LogosResource
{
    private static final String TAG = LocalLogosResource.class.getName();

    private ResourceSearcher m_resourceSearcher = null;
    private final LogosResourceMilestoneIndex m_localMilestoneIndex;

    public LocalLogosResource(String resourceId, String version, CommonResourceType type, List<String> traits, URI resourceUri, String localFolderPath, boolean isRtl, String resourceLanguage)
    {
        super(resourceId, version, type, traits, resourceUri, localFolderPath, null, isRtl, resourceLanguage);

        File milestoneIndexPath = new File(new File(m_resourceBundlePath), "milestoneindex.db"); //$NON-NLS-1$
        m_localMilestoneIndex = new LogosResourceMilestoneIndex(this, milestoneIndexPath.getAbsolutePath());
    }

    @Override
    public Resource cloneResource()
    {
        // The clone is built from the same constructor arguments, so it gets its own milestone
        // index and no searcher yet.
        LocalLogosResource clonedResource = new LocalLogosResource(getResourceId(), getVersion(), m_type, m_traits, m_resourceUri, m_resourceBundlePath, isRightToLeft(), m_resourceLanguage);
        return clonedResource;
    }

    @Override
    public boolean isLocal()
    {
        return true;
    }

    @Override
    public ResourceMilestoneIndex getLocalMilestoneIndex()
    {
        return m_localMilestoneIndex;
    }

    @Override
    public String loadArticleRichText(String id, WorkState workState)
    {
        if (!loadResource(workState))
            return null;

        return LoadArticleRichText(m_nativePointer, id);
    }

    @Override
    public ResourceSearcher getResourceSearcher()
    {
        // The searcher is created once, after a successful load; if the load fails, null is
        // returned and the next call tries again.
        if (m_resourceSearcher == null)
        {
            if (!loadResource(WorkState.NONE))
                return null;
            m_resourceSearcher = new LogosResourceSearcher(this);
        }
        return m_resourceSearcher;
    }

    @Override
    public String loadReferencePreviewRichText(IDataTypeReference reference, ResourceTextRange textRange, WorkState workState)
    {
        // An empty range is rejected before loadResource, so no load happens for it.
        if (textRange.isEmpty())
        {
            Log.e(TAG, "startOffset == endOffset");
            return null;
        }

        if (!loadResource(workState))
            return null;

        if (!(textRange instanceof LogosResourceTextRange))
        {
            return null;
        }

        return loadRichTextContent((LogosResourceTextRange)textRange, workState);
    }

    @Override
    public String loadReferencePreviewPlainText(IDataTypeReference reference, ResourceTextRange textRange, WorkState workState)
    {
        if (textRange.isEmpty())
            return null;

        if (!loadResource(workState))
            return null;

        if (!(textRange instanceof LogosResourceTextRange))
            return null;

        // The Bible flag comes from the range's own resource, not from this instance.
        return LoadPlainText(m_nativePointer, textRange.getStart(), textRange.getEnd(), textRange.getResource().isBible());
    }

    private native String LoadArticleRichText(long nativePointer, String articleId);
    private native String LoadPlainText(long nativePointer, ResourcePosition startPos, ResourcePosition endPos, boolean isBible);
}
