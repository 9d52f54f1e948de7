/*
 * Builds a text-insert markup that puts an inline icon after the marked text, with the icon
 * wrapped in a link to an embedded community note. The constructor assembles a link element, an
 * image element and an end element, then hands them to NativeResourceMarkupUtility and keeps the
 * result in the inherited m_nativeMarkup. getCommunityNoteAsset picks the icon from six fixed
 * asset URIs, by device density and by whether the note belongs to the current account.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.net.Uri;
import android.util.DisplayMetrics;

import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.communitynotes.CommunityNoteIconKind;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.richtext.RichTextUriMedia;
import com.solvolio.utility.android.LengthUtility;

import java.util.ArrayList;
import java.util.List;

public final class CommunityNoteMarkup extends ResourceMarkup
{
	private static final Uri COMMUNITY_NOTE_ASSET_DPI_LOW = Uri.parse("android_asset:images/community_note_icon_low.png");
	private static final Uri COMMUNITY_NOTE_ASSET_DPI_HIGH = Uri.parse("android_asset:images/community_note_icon_high.png");
	private static final Uri COMMUNITY_NOTE_ASSET_DPI_XHIGH = Uri.parse("android_asset:images/community_note_icon_xhigh.png");
	
	private static final Uri COMMUNITY_NOTE_OTHERS_ASSET_DPI_LOW  = Uri.parse("android_asset:images/others_community_note_icon_low.png");
	private static final Uri COMMUNITY_NOTE_OTHERS_ASSET_DPI_HIGH = Uri.parse("android_asset:images/others_community_note_icon_high.png");
	private static final Uri COMMUNITY_NOTE_OTHERS_ASSET_DPI_XHIGH = Uri.parse("android_asset:images/others_community_note_icon_xhigh.png");
	
	public CommunityNoteMarkup(CommunityNoteEmbeddedResourceDisplayUri embeddedUri, CommunityNoteIconKind iconKind)
	{
		List<RichTextElement> originalText = new ArrayList<RichTextElement>();
		
		// Link to the embedded note within the current document ("=d " prefix).
		RichTextUriLink link = new RichTextUriLink();
		link.setUri(Uri.parse("=d " + embeddedUri.toHotStringUri()));
		originalText.add(link);
		
		// Next, we actually embed the media itself. It represents an inline image that links to the note.
		RichTextUriMedia image = new RichTextUriMedia();
		// Any icon kind other than CurrentAccount gets the "others" icon set.
		boolean isCurrentAccount = (iconKind == CommunityNoteIconKind.CurrentAccount);
		Uri assetUri = getCommunityNoteAsset(isCurrentAccount);
		image.setUri(assetUri);
		originalText.add(image);
		
		// Lastly, terminate the link.
		originalText.add(new RichTextEndElement());
		
		// The order of the elements matters: the end element closes the link, so the image is the
		// link's only content. The markup is inserted after the target, with normal style and
		// normal format inheritance.
		m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(originalText, TextInsertResourceMarkupPlacement.After, TextInsertResourceMarkupStyle.Normal, TextInsertResourceMarkupFormatInheritance.Normal);
	}

	private static Uri getCommunityNoteAsset(boolean currentAcct)
	{
		int density = LengthUtility.getDeviceDensityDpi();
		// Thresholds are tested from highest to lowest, so the first match wins. For example, 320
		// dpi (DENSITY_XHIGH) or more gets xhigh, 240 dpi gets high, and 160 or 213 dpi falls
		// through to low.
		if (density >= DisplayMetrics.DENSITY_XHIGH)
			return currentAcct ? COMMUNITY_NOTE_ASSET_DPI_XHIGH : COMMUNITY_NOTE_OTHERS_ASSET_DPI_XHIGH;
		if (density >= DisplayMetrics.DENSITY_HIGH)
			return currentAcct ? COMMUNITY_NOTE_ASSET_DPI_HIGH : COMMUNITY_NOTE_OTHERS_ASSET_DPI_HIGH;
		
		// The LOW icon is used for anything left over.
		return currentAcct ? COMMUNITY_NOTE_ASSET_DPI_LOW : COMMUNITY_NOTE_OTHERS_ASSET_DPI_LOW;
	}
}
