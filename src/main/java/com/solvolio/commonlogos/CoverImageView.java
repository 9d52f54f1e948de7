/*
 * Displays a resource's cover in an inflated ImageView, loaded either synchronously from the cover
 * file or asynchronously through CoverImageLoader. When no cover is available it shows a
 * placeholder bitmap. A static cache shares placeholder bitmaps among all views. setResourceAsync
 * cancels any pending load, shows the placeholder at once and enqueues an operation whose run,
 * posted back to the UI thread, swaps in the cover. The size flag is read when a load starts, so
 * changing it later affects only the next request.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Objects;
import com.solvolio.digitallibrary.CoverImageUtility;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.ContextUtility;

import java.io.File;

public class CoverImageView extends RelativeLayout
{
	/**
	 * Holds both placeholder sizes but only one variant at a time: both share
	 * m_cachedNormalNoCover, and switching variant for one size drops the other size's bitmap so
	 * it reloads in the new variant.
	 */
	private static class CoverImageCache
	{
		private final Resources m_resources;
		private boolean m_cachedNormalNoCover;
		private Bitmap m_noCoverImageLarge;
		private Bitmap m_noCoverImage;
		
		CoverImageCache(Resources resources)
		{
			m_resources = resources;			
		}
		
		Bitmap getCoverImage(File coverImagePath)
		{	        
	        if(coverImagePath.exists())
	        {
	        	return BitmapUtility.createFromFile(coverImagePath);
	        }
	        
	        return null;
		}
		
		/**
		 * For example, with a normal large bitmap cached, a low-light small request loads the
		 * low-light small bitmap, flips the flag and clears the large one; a following low-light
		 * large request reloads it, while the small one stays cached.
		 */
		Bitmap getNoCoverImage(boolean normalNoCover, boolean isLargeCover)
		{
			Bitmap noCoverImage;
			
			if(isLargeCover)
			{
				if (m_noCoverImageLarge == null || m_cachedNormalNoCover != normalNoCover)
				{	        	
					if(normalNoCover)
						m_noCoverImageLarge = BitmapUtility.createFromResource(m_resources, R.drawable.img_resource_nocover_large);
					else
						m_noCoverImageLarge = BitmapUtility.createFromResource(m_resources, R.drawable.img_resource_nocover_large_lowlight);
					if(m_cachedNormalNoCover != normalNoCover)
					{
						m_cachedNormalNoCover = normalNoCover;
						m_noCoverImage = null;
					}
				}	
				noCoverImage = m_noCoverImageLarge;
			}
			else
			{
	        	if (m_noCoverImage == null || m_cachedNormalNoCover != normalNoCover)
	        	{	        	
	        		if (normalNoCover)
	        			m_noCoverImage = BitmapUtility.createFromResource(m_resources, R.drawable.img_resource_nocover);
	        		else
	        			m_noCoverImage = BitmapUtility.createFromResource(m_resources, R.drawable.img_resource_nocover_lowlight);
	        		if(m_cachedNormalNoCover != normalNoCover)
	        		{
	        			m_cachedNormalNoCover = normalNoCover;
	        			m_noCoverImageLarge = null;
	        		}
	        	}	
	        	noCoverImage = m_noCoverImage;
			}
			
			return noCoverImage;
		}
	}
	
	/**
	 * Created with the resources of the first view constructed, then shared by every instance.
	 */
	private static CoverImageCache s_coverImageBadgeCache;
	private ImageView m_coverImage;
	private CoverImageLoadOperation m_coverImageLoadOperation;
	private String m_lastRequestedResourceId;
	private boolean m_isNoCoverImage;
	private boolean m_useNormalNoCover;
	private boolean m_useLargeCoverSize;
	
	public CoverImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if (s_coverImageBadgeCache == null)
			s_coverImageBadgeCache = new CoverImageCache(context.getResources());
		
		CoverImageView.inflate(context, R.layout.cover_image_view, this);

		m_coverImage = (ImageView)findViewById(R.id.coverImage);
		
		m_useLargeCoverSize = true;
		
		// In edit mode m_useNormalNoCover keeps its default of false, so the low-light placeholder
		// is used.
		if(!isInEditMode())
		{
			// Settings are not available in edit mode (i.e., inside the layout editor).
			m_useNormalNoCover = (LogosServices.getSettingsModel(context.getApplicationContext()).getColorScheme() != ResourceDisplaySettings.ColorScheme.LOW_LIGHT);
		}
	}

    @Override
    protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		isInEditMode();
	}

	public void setUseDarkNoCover()
    {
		m_useNormalNoCover = false;
    }
	
	public void setUseLargeCoverSize(boolean use_largeCover)
	{
		m_useLargeCoverSize = use_largeCover;
	}

	public boolean getUseLargeCoverSize()
	{
		return m_useLargeCoverSize;
	}

	public void setResourceAsync(final IResourceInfo resourceInfo)
	{
		String resourceId = resourceInfo == null ? null : resourceInfo.getResourceId();
		
		// A repeat request for the same non-null id is ignored, so the pending or shown cover is
		// kept; a null id always resets to the placeholder.
		if (!Objects.equal(resourceId, m_lastRequestedResourceId) || resourceId == null)
		{
			m_lastRequestedResourceId = resourceId;
			if (m_coverImageLoadOperation != null)
				m_coverImageLoadOperation.getWorkState().cancel();
			if (resourceInfo != null)
			{
				m_coverImageLoadOperation = new CoverImageLoadOperation(resourceInfo.getResourceId(), resourceInfo.getVersion(), m_useLargeCoverSize)
				{
					@Override
					public void run()
					{
						// Runs on the UI thread after loading; a cancelled operation must not
						// overwrite a newer request's image, and clearing the field afterwards
						// keeps the next request from cancelling a finished operation.
						if (getWorkState().isCancelled())
							return;
						
						setCoverImage(getResult());
						m_coverImageLoadOperation = null;
					}
				};
				CoverImageLoader.getInstance().enqueue(m_coverImageLoadOperation);
			}
			setCoverImage(null);
		}
	}

	/**
	 * Decodes the existing cover file on the calling thread and never downloads, showing the
	 * placeholder when the file is absent.
	 */
	public void setResource(IResourceInfo resourceInfo)
	{
		if (resourceInfo == null)
		{
			setCoverImage(null);
			return;
		}
		
		File coverFile = null;
		
		if(m_useLargeCoverSize)
			coverFile = CoverImageUtility.getCoverImageFile(resourceInfo.getResourceId(), resourceInfo.getVersion());
		else
			coverFile = CoverImageUtility.getCoverImageThumbnailFile(resourceInfo.getResourceId(), resourceInfo.getVersion());
		
		Bitmap coverImage = s_coverImageBadgeCache.getCoverImage(coverFile);
		
		setCoverImage(coverImage);
	}
	
	/**
	 * The tint set here stays until setCoverImage clears the color filter.
	 */
	public void setResource(int resource, boolean useAttributes)
	{
		if(useAttributes)
		{
			m_coverImage.setColorFilter(ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.editorItemIconTintColor));
		}
		m_coverImage.setImageResource(resource);
	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		m_coverImage.setScaleType(scaleType);
	}

	public ImageView.ScaleType getScaleType()
	{
		return m_coverImage.getScaleType();
	}

	private void setCoverImage(Bitmap image)
	{
		m_coverImage.clearColorFilter();

		if (image != null)
		{
			m_coverImage.setImageBitmap(image);
			m_isNoCoverImage = false;
		}
		else if (!m_isNoCoverImage || !hasBitmap())
		{
			m_coverImage.setImageBitmap(s_coverImageBadgeCache.getNoCoverImage(m_useNormalNoCover, m_useLargeCoverSize));
			m_isNoCoverImage = true;
		}
	}
	
	private boolean hasBitmap()
	{
		return m_coverImage.getDrawable() != null;
	}
}
