/*
 * Serves a Logos resource whose content comes from a remote service instead of local files. Text
 * requests (article rich text and reference previews) create a ResourceService, fetch, and close
 * it on each call. The relative position index, tables of contents and verse map are downloaded on
 * first use into the files the superclass reads, and loading is then handed to the superclass.
 * Each of those three data kinds has its own lock, which guards both the existence check and the
 * download.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.io.Files;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.search.ResourceSearcher;
import com.solvolio.digitallibrary.web.ResourceService;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.WorkState;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

public final class RemoteLogosResource extends LogosResource
{
    private static final String TAG = RemoteLogosResource.class.getName();

    /**
     * One lock per downloaded data kind, so a slow download of one kind does not hold up loading
     * of another.
     */
    private final Object m_downloadingRelativePositionIndexData = new Object();
    private final Object m_downloadingTocData = new Object();
    private final Object m_downloadingVerseMapData = new Object();

    public RemoteLogosResource(String resourceId, String version, CommonResourceType type, List<String> traits,
        URI resourceUri, String resourceBundlePath, ImageLoader imageLoader, boolean isRightToLeft, String resourceLanguage)
    {
        super(resourceId, version, type, traits, resourceUri, resourceBundlePath, imageLoader, isRightToLeft, resourceLanguage);
    }

    @Override
    public Resource cloneResource()
    {
        // Builds a new instance from the same constructor arguments; the copy gets fresh lock
        // objects and so does not share download locking with this one.
        return new RemoteLogosResource(m_resourceId, m_version, m_type, m_traits, m_resourceUri, m_resourceBundlePath, m_imageLoader, isRightToLeft(), m_resourceLanguage);
    }

    @Override
    public String loadArticleRichText(String articleIndexedOffset, WorkState workState)
    {
        String result = null;
        ResourceService service = new ResourceService();
        result = service.getArticleRichText(m_resourceId, articleIndexedOffset);
        service.close();
        return result;
    }

    @Override
    public String loadReferencePreviewRichText(IDataTypeReference dataTypeReference, ResourceTextRange textRange, WorkState workState)
    {
        String result = null;
        ResourceService service = new ResourceService();
        result = service.getReferencePreview(m_resourceId, dataTypeReference);
        service.close();

        // Converts the preview to run markup. If the text range's resource is right-to-left and
        // the markup sets no TextAlignment of its own, the runs R become <Paragraph
        // FlowDirection="RightToLeft" TextAlignment="Right">R</Paragraph>. The check uses the
        // resource of textRange, not this resource.
        String runs = new RichTextRun(result).toString();
        if (!textRange.getResource().isRightToLeft() || runs.contains("TextAlignment"))
        {
            return runs;
        }
        return "<Paragraph FlowDirection=\"RightToLeft\" TextAlignment=\"Right\">" + runs + "</Paragraph>";
    }

    @Override
    public String loadReferencePreviewPlainText(IDataTypeReference dataTypeReference, ResourceTextRange textRange, WorkState workState)
    {
        String result = null;
        ResourceService service = new ResourceService();
        result = service.getReferencePreview(m_resourceId, dataTypeReference);
        service.close();
        return result;
    }

    @Override
    public ResourceRelativePositionIndex loadRelativePositionIndex(WorkState workState)
    {
        // The existence check and download share the lock, so a second thread waits for the first
        // download and then finds the file. Reading through the superclass happens after the lock
        // is released.
        synchronized(m_downloadingRelativePositionIndexData)
        {
            File relativePositionIndexFile = getRelativePositionIndexFile();
            if (!relativePositionIndexFile.exists())
            {
                downloadRelativePositionIndex();
            }
        }
        return super.loadRelativePositionIndex(workState);
    }
    
    @Override
    public TableOfContentsData loadTableOfContents(TableOfContentsPath path, WorkState workState)
    {
        // One lock covers every table-of-contents path, so downloads for different paths also run
        // one at a time.
        synchronized(m_downloadingTocData)
        {
            File tocFile = getTocFile(path);
            if (!tocFile.exists())
            {
                downloadTableOfContents(path);
            }
        }
        return super.loadTableOfContents(path, workState);
    }

    @Override
    public VerseMapData loadVerseMap(WorkState workState)
    {
        synchronized(m_downloadingVerseMapData)
        {
            File detailsFile = getVerseMapFile();
            if (!detailsFile.exists())
            {
                downloadVerseMap();
            }
        }
        return super.loadVerseMap(workState);
    }

    @Override
    public boolean deleteVerseMap()
    {
        // Takes the verse-map lock so deletion cannot interleave with another thread's check and
        // download. Returns false when there is no file or the delete fails.
        synchronized(m_downloadingVerseMapData)
        {
            File detailsFile = getVerseMapFile();
            if (detailsFile.exists())
            {
                return detailsFile.delete();
            }
        }
        return false;
    }

    private void downloadRelativePositionIndex()
    {
        Log.i(TAG, "Downloading relative position index for " + m_resourceId);

        ResourceService service = new ResourceService();
        try
        {
            File dstRelativePositionIndex = getRelativePositionIndexFile();
            // Downloading to a .tmp sibling and moving it into place only on success means the
            // destination exists only once complete, which the existence check in the load method
            // relies on.
            File tmpRelativePositionIndex = FileUtility.changeExtension(dstRelativePositionIndex, ".tmp");
            if (service.downloadRelativePositionIndex(m_resourceId, tmpRelativePositionIndex, null))
            {
                Files.move(tmpRelativePositionIndex, dstRelativePositionIndex);
            }
        }
        catch(IOException e)
        {
            // Failures are only logged, not rethrown; a false service result leaves no destination
            // file, so the next load call attempts the download again.
            Log.w(TAG, e);
        }
        finally
        {
            service.close();
        }
    }

    private void downloadTableOfContents(TableOfContentsPath path)
    {
        Log.i(TAG, "Downloading toc for " + m_resourceId + ", " + path.toString());

        ResourceService service = new ResourceService();
        try
        {
            File dstToc = getTocFile(path);
            // The table-of-contents file may sit in a directory that does not exist yet; creating
            // it first lets the temporary file and the move land beside it.
            dstToc.getParentFile().mkdirs();
            File tmpToc = FileUtility.changeExtension(dstToc, ".tmp");
            if (service.downloadTableOfContents(m_resourceId, path, tmpToc, null))
            {
                Files.move(tmpToc, dstToc);
            }
        }
        catch(IOException e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            service.close();
        }
    }

    private void downloadVerseMap()
    {
        Log.i(TAG, "Downloading versemap for " + m_resourceId);

        ResourceService service = new ResourceService();
        try
        {
            File dstDetails = getVerseMapFile();
            File tmpDetails = FileUtility.changeExtension(dstDetails, ".tmp");
            if (service.downloadVerseMap(m_resourceId, tmpDetails, null))
            {
                Files.move(tmpDetails, dstDetails);
            }
        }
        catch(IOException e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            service.close();
        }
    }

    @Override
    public ResourceMilestoneIndex getLocalMilestoneIndex()
    {
        // No local milestone index exists for this resource, so callers going through the
        // interface must handle null here and from getResourceSearcher.
        return null;
    }

    @Override
    public ResourceSearcher getResourceSearcher()
    {
        return null;
    }

    @Override
    public boolean isLocal()
    {
        return false;
    }

    @Override
    public boolean canDeleteVerseMap()
    {
        // Verse maps here are downloaded copies, so deletion is allowed; after deleteVerseMap
        // removes the file, the next loadVerseMap downloads it again.
        return true;
    }
}
