/*
 * Shares a Bible reference. loadDataAsync, which ShareIntentBase runs in the background before any
 * content is generated, fills the URL, subject and preview fields, and the getters simply return
 * them. The message is a plain-text preview of the referenced verse when one can be loaded;
 * otherwise it is the reference rendered as text.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;

import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * A class that handles sharing a reference to a bible verse.
 */
public final class ShareReferenceIntent extends ShareCommonIntentBase
{
	private final Resource m_overrideResource;
	private final IBibleReference m_reference;
	private final String m_resourceId;

	private String m_shortUrl;
	private String m_facebookUrl;
	private String m_twitterUrl;
	private String m_subject;
	private String m_versePreview;

	public ShareReferenceIntent(ApplicationActivity activity, Resource activeResource, IBibleReference reference, String touchPointsActionSource)
	{
		super(activity);

		// Only a Bible resource is passed to the key-link request as an override, but the id of
		// any non-null resource is used to build the URL.
		m_overrideResource = activeResource != null && activeResource.isBible() ? activeResource : null;
		m_reference = reference;
		m_resourceId = activeResource != null ? activeResource.getResourceId() : null;
	}

	@Override
	protected void loadDataAsync(WorkState workState)
	{
		// With a resource id, the link targets that resource; otherwise it is built from the
		// reference alone.
		m_shortUrl = m_resourceId != null
			? ReflyUrlUtility.getReflyUrl(m_resourceId, m_reference)
			: ReflyUrlUtility.getReflyUrl(m_reference);

		// remove the leading "http://" or "https://" and "www."
		m_facebookUrl = UriUtility.removeHttpAndWwwFromUrl(m_shortUrl);

		// Twitter and Facebook share the same shortened URL.
		m_twitterUrl = m_facebookUrl;

		m_subject = m_reference.renderCurrentLocalePlainText();

		// Only references with a verse get a loaded preview; all others fall through to the
		// fallback below.
		if (m_reference.getVerse() != null)
		{
			KeyLinkRequest keyLinkRequest = new KeyLinkRequest(m_reference, m_overrideResource, false, true);
			ResourceTextRange selectedTextRange = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
					.keyLink(keyLinkRequest).getTextRange();
			if (selectedTextRange != null)
			{
				Resource resource = selectedTextRange.getResource();
				m_versePreview = resource.loadReferencePreviewPlainText(m_reference, selectedTextRange, workState);
			}
		}

		// Reached when there is no verse, no text range, or the preview load returned null.
		if (m_versePreview == null)
			m_versePreview = m_reference.renderCurrentLocalePlainText();
	}

	@Override
	protected String getMessage()
	{
		return m_versePreview;
	}

	@Override
	protected String getMessageUrl()
	{
		return m_shortUrl;
	}

	@Override
	protected String getMessageFacebookUrl()
	{
		return m_facebookUrl;
	}

	@Override
	protected String getMessageTwitterUrl()
	{
		return m_twitterUrl;
	}

	@Override
	protected String generateSubject()
	{
		return m_subject;
	}

	@Override
	protected Bundle generateLansavioExtras()
	{
		Bundle bundle = new Bundle();
		bundle.putString("Url", m_shortUrl);
		return bundle;
	}
}
