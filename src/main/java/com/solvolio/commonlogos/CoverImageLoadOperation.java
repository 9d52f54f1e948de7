/*
 * Loads a resource's cover bitmap from its cached file, downloading the file first when it is
 * missing or cannot be decoded. The large-cover flag picks both the cover or thumbnail file and
 * the matching URL. The work state is checked between steps, so a cancelled load stops early and
 * returns null; subclasses consume the result.
 */
package com.solvolio.commonlogos;

import android.graphics.Bitmap;

import com.solvolio.digitallibrary.CoverImageUtility;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.net.HttpUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;

public abstract class CoverImageLoadOperation
	extends ImageLoadOperation
{
	public CoverImageLoadOperation(String resourceId, String version, boolean isLargeCover)
	{
		m_resourceId = resourceId;
		m_resourceVersion = version;
		m_largeCover = isLargeCover;
	}

	private final String m_resourceId;
	private final String m_resourceVersion;
	private final boolean m_largeCover;
	
	@Override
	public Bitmap loadBitmap()
	{		
		Bitmap cover;
		File coverFile = null;
		
		if (m_largeCover)
			coverFile = CoverImageUtility.getCoverImageFile(m_resourceId, m_resourceVersion);
		else
			coverFile = CoverImageUtility.getCoverImageThumbnailFile(m_resourceId, m_resourceVersion);
		
		if (!getWorkState().isCancelled() && coverFile.exists())
		{
			cover = BitmapUtility.createFromFile(coverFile);
			if (cover != null)
			{
				return cover;
			}
			else
			{	
				// We had trouble reading the cover file, so delete it and fall through
				// to retry the cover image download.
				if (getWorkState().isCancelled())
					return null;
				
				coverFile.delete();
				
				if (getWorkState().isCancelled())
					return null;
			}
		}
		
		if (!coverFile.exists())
		{
			URI coverUri = UriUtility.createFromString(m_largeCover ?
					ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_resourceId) :  ResourceUrlUtility.INSTANCE.getCoverImageThumbnailUrl(m_resourceId));

			if (coverUri == null)
				return null;
			
			if (getWorkState().isCancelled())
				return null;

			try
			{
				// A FileNotFoundException returns null with no cleanup, while any other I/O
				// failure, including an interrupted transfer, deletes the partial file so a later
				// load retries the download.
				HttpUtility.downloadToFile(coverUri, coverFile, null, getWorkState());
			}
			catch (FileNotFoundException e)
			{
				// Nothing to do, just return null for no-cover icon.
				return null;
			}
			catch (InterruptedIOException e)
			{
				coverFile.delete();
				return null;
			}
			catch (IOException e)
			{
				coverFile.delete();
				return null;
			}
		}
		
		// Decodes the newly downloaded file; this also returns null when cancellation arrived
		// during the download.
		if (!getWorkState().isCancelled() && coverFile.exists())
		{
			return BitmapUtility.createFromFile(coverFile);
		}
		
		return null;
	}
}
