/*
 * Shows the cover of one media item at a time and swaps in the thumbnail once a background load
 * finishes. setMediaItemInfoAsync builds a request key, cancels the earlier ImageLoadOperation and
 * enqueues a new one on CoverImageLoader. The operation's loadBitmap opens the resource and reads
 * the thumbnail, and its run puts the bitmap on the view. m_loadOperation is the shared state that
 * lets a finished load tell whether it is still the current request.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.solvolio.digitallibrary.Resource;

/**
 * Shows the thumbnail of a media item of a media resource, loaded in the background from the
 * resource, with the no-cover image while it loads or when the item has none.
 */
public class MediaItemCoverImageView extends LinearLayout
{
	private final ImageView m_coverImage;
	private ImageLoadOperation m_loadOperation;
	private String m_lastRequestKey;

	public MediaItemCoverImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflate(context, R.layout.media_item_cover_image_view, this);
		m_coverImage = (ImageView) findViewById(R.id.coverImage);
	}

	/**
	 * Loads the item's thumbnail, the resource file named thumbnailName, from the resource. A
	 * repeated request for the same item is ignored; a new one cancels the one in progress.
	 */
	public void setMediaItemInfoAsync(final String resourceId, String resourceVersion, final String thumbnailName)
	{
		// Null parts are concatenated as "null", so a repeated request with the same null parts
		// also matches and is ignored; for example, ("r1", "2", "t.jpg") gives "r1|2|t.jpg".
		String requestKey = resourceId + "|" + resourceVersion + "|" + thumbnailName;
		if (Objects.equal(requestKey, m_lastRequestKey))
			return;
		m_lastRequestKey = requestKey;

		if (m_loadOperation != null)
			m_loadOperation.getWorkState().cancel();
		m_loadOperation = null;

		// This reset happens before the early return, so the previous item's cover never stays on
		// screen for a new item.
		m_coverImage.setImageResource(R.drawable.img_resource_nocover);
		if (resourceId == null || thumbnailName == null)
			return;

		m_loadOperation = new ImageLoadOperation()
		{
			@Override
			public Bitmap loadBitmap()
			{
				Resource resource = LogosServices.getOpenResourceHelper().openResource(resourceId);
				if (resource == null)
					return null;

				try
				{
					// Cancellation is checked after the open, so a request that was replaced in
					// the meantime skips reading the bitmap.
					return getWorkState().isCancelled() ? null : resource.loadBitmap(thumbnailName, getWorkState());
				}
				finally
				{
					resource.close();
				}
			}

			@Override
			public void run()
			{
				// A request made after this one was started replaces its result.
				if (getWorkState().isCancelled() || m_loadOperation != this)
					return;

				if (getResult() != null)
					m_coverImage.setImageBitmap(getResult());
				m_loadOperation = null;
			}
		};
		CoverImageLoader.getInstance().enqueue(m_loadOperation);
	}
}
