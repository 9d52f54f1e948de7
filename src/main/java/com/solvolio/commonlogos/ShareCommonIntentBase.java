/*
 * Turns a subclass's subject, message and URLs into the per-target texts that ShareIntentBase
 * requests, formatting them with string resources and product configuration values. The overrides
 * are final, so subclasses supply only the raw pieces. General and Facebook text differ only in
 * which URL follows the quoted message. Email content is assembled as HTML and converted with
 * Html.fromHtml, and Twitter text is shortened to fit 140 characters.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.net.Uri;
import android.text.Html;

public abstract class ShareCommonIntentBase extends ShareIntentBase
{
	private final ProductConfiguration m_productConfiguration;
	private final Context m_appContext;

	public ShareCommonIntentBase(Context context)
	{
		super(context);

		m_appContext = context.getApplicationContext();
		m_productConfiguration = CommonLogosServices.getProductConfiguration();
	}

	protected abstract String generateSubject();

	protected abstract String getMessage();

	protected abstract String getMessageUrl();

	protected abstract String getMessageFacebookUrl();

	protected abstract String getMessageTwitterUrl();


	protected final String getAppSharingTitle()
	{
		return m_appContext.getResources().getString(R.string.app_share_title);
	}

	@Override
	protected final String generateGeneralSubject()
	{
		return generateSubject();
	}

	@Override
	protected final String generateEmailSubject()
	{
		return generateSubject();
	}

	@Override
	protected final String generateGeneralContent()
	{
		String url = getMessageUrl();
		return generateGeneralContent(url);
	}

	@Override
	protected final String generateTwitterContent()
	{
		String fullMessage = getMessage();
		String fullContent = generateTwitterContentWithMessage(fullMessage);

		// Truncate message if too long for Twitter
		final int maxTweetLength = 140;
		// When the full text is lengthOver characters too long, the message is cut by lengthOver +
		// 1 characters and one ellipsis is appended, so the text shrinks by at least lengthOver.
		// For example, a 150-character text with a 50-character message cuts the message to 39
		// characters plus "…", giving 140 if the other parts of the format stay the same.
		int lengthOver = fullContent.length() - maxTweetLength;
		if (lengthOver > 0)
		{
			String truncatedMessage = fullMessage.substring(0, (fullMessage.length() - lengthOver) - 1).trim() + "…";
			fullContent = generateTwitterContentWithMessage(truncatedMessage);
		}

		return fullContent;
	}

	@Override
	protected final CharSequence generateEmailContent()
	{
		Uri marketInstallUri = m_productConfiguration.getMarketAppInstallUrl();

		String webLink = String.format("<a href=\"%1$s\">%1$s</a>", getMessageUrl());

		String install;
		// Without a market install URL, the app title is shown as plain text instead of a link.
		if (marketInstallUri == null) {
			install = getAppSharingTitle();
		} else {
			install = String.format("<a href=\"%1$s\">%2$s</a>",
									marketInstallUri.toString(), getAppSharingTitle());
		}

		String linkPart1 = m_appContext.getResources().getString
		(R.string.share_text_via_app, webLink, install);

		String logosWebsiteUrl = m_productConfiguration.getLogosWebsiteAppUrl();
		String htmlLogos = String.format("<a href=\"%1$s\">%1$s</a>", logosWebsiteUrl);
		// Lays out the quoted message, then the share line with the web and install links, then
		// the website link, separated by HTML line breaks.
		String content = String.format("“%1$s”<br /><br />%2$s<br />%3$s", getMessage(), linkPart1, htmlLogos);
		return Html.fromHtml(content);
	}

	@Override
	protected final String generateFacebookContent()
	{
		return generateGeneralContent(getMessageFacebookUrl());
	}

	private String generateGeneralContent(String messageUrl)
	{
		return m_appContext.getResources().getString(R.string.share_text_via_app,
			String.format("“%1$s”\n\n%2$s", getMessage(), messageUrl),
			getAppSharingTitle());
	}

	/**
	 * Generates Twitter content for the given message, adding the Twitter sharing handle
	 */
	private String generateTwitterContentWithMessage(String message)
	{
		return m_appContext.getResources().getString(R.string.share_to_twitter_content_format,
			String.format("“%1$s”\n\n%2$s", message, getMessageTwitterUrl()),
			m_productConfiguration.getTwitterSharingHandle());
	}
}
