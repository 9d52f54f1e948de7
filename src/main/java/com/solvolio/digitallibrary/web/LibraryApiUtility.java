/*
 * Resolves a library web URL into a Logos URI, or into null when nothing resolves. parseUrl takes
 * the resource id from one of two places. When the URL contains "relativePosition", the id and
 * position come from fixed trailing path segments. Otherwise the id comes from extractResourceId
 * and the position from query parameters. If an id is found, the resource is opened and a resource
 * URI is built, at a position when one resolves. With no id, a "reference" or "startReference"
 * parameter is turned into a reference URI through the data type manager. The two id helpers swap
 * ':' and '$' in either direction.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Pattern;

public class LibraryApiUtility
{
	private static final String TAG = "LibraryApiUtility";

	/**
	 * Replaces every '$' with ':', so "ABC$1.0" becomes "ABC:1.0". It undoes urlEncodeResourceId
	 * only for ids that had no '$' of their own.
	 */
	public static String urlDecodeResourceId(String resourceIdEncoded)
	{
		return resourceIdEncoded.replace("$", ":");
	}

	/**
	 * Replaces every ':' with '$'. The metadata endpoints in LibraryService use this form of the
	 * id as a path segment.
	 */
	public static String urlEncodeResourceId(String resourceIdUnencoded)
	{
		return resourceIdUnencoded.replace(":", "$");
	}

	public static Uri parseUrl(String logosMissingResourceUrl, WorkState workState)
	{
		String id = null;
		String reference = null;
		Uri uri = null;
		int indexedOffset = -1;
		float relativePosition = -1;
		String articleId = null;

		// URLs of the form .../{resourceId}/.../{relativePosition}.xml
		if(logosMissingResourceUrl.contains("relativePosition"))
		{
			// Follows the layout in the comment above: the last entry of the split holds the
			// position file name, and the entry three from the end holds the id.
			String[] urlSegments = StringUtility.splitCapturing(Pattern.compile("/"), logosMissingResourceUrl);
			id = urlSegments[urlSegments.length - 3];
			try
			{
				// Percent escapes are decoded first, and only then is '$' mapped back to ':'.
				id = URLDecoder.decode(id, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				Log.e(TAG, "failed to decode " + id, e); // this is a coding error, we should never get here
			}
			id = urlDecodeResourceId(id);
			// Strips the ".xml" suffix, so "0.25.xml" parses as 0.25. A segment that is not a
			// number throws NumberFormatException out of parseUrl.
			relativePosition = Float.parseFloat(urlSegments[urlSegments.length - 1].replaceAll(".xml", ""));
		}
		else
		{
			Map<String, String> args = UriUtility.getUrlParameters(logosMissingResourceUrl);
			id = extractResourceId(logosMissingResourceUrl);
			// A last path segment of "reference" means the URL names no resource and only carries
			// a reference parameter.
			if((id == null) || id.equals("reference"))
				id = null;
			else
				id = LogosServices.getLibraryCatalog().normalizeResourceId(id);

			// Only the first of these parameters that is present is used, in this order. A URL
			// with both indexedOffset and reference uses only the offset.
			if(args.containsKey("indexedOffset"))
				indexedOffset = Integer.parseInt(args.get("indexedOffset"));
			else if(args.containsKey("reference"))
				reference = args.get("reference");
			else if(args.containsKey("startReference"))
				reference = args.get("startReference");
			else if(args.containsKey("articleId"))
				articleId = args.get("articleId");
		}

		if(id != null)
		{
			Resource res = LogosServices.getOpenResourceHelper().openResource(id, true);
			if(res != null)
			{
				ResourcePosition position = null;
				// The position fields keep their -1 or null defaults unless set, so at most one
				// branch runs. When none applies, position stays null.
				if(relativePosition >= 0)
				{
					ResourceRelativePositionIndex rpi = res.loadRelativePositionIndex(workState);
					if(rpi != null)
					{
						position = rpi.getPosition(relativePosition, workState);
					}
				}
				else if(indexedOffset >= 0)
				{
					position = res.createPositionFromIndexedOffset(indexedOffset, workState);
				}
				else if(articleId != null)
				{
					position = res.findDisplayArticleStartPosition(articleId, workState);
				}

				// When no position resolved, the URI points at the resource as a whole rather than
				// failing.
				if(position != null)
				{
					uri = LogosUriUtility.createLogosResUri(position);
				}
				else
				{
					uri = LogosUriUtility.createLogosResUri(id);
				}
			}
			else
			{
				// An id that cannot be opened leaves uri null. The reference fallback below is not
				// tried in this case.
				Log.w(TAG, "Cannot open resource " + id);
			}
		}
		else if(reference != null)
		{
			try
			{
				reference = URLDecoder.decode(reference, "UTF-8");

				IDataTypeManager dtm = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
				// A reference the data type manager cannot load leaves uri null, which is logged
				// below.
				IDataTypeReference dtr = dtm.tryLoadReference(reference);
				if(dtr != null)
				{
					// Users who are not signed in are sent to the default Bible resource for Bible references.
					if(OurAccountManager.getInstance().isNotAuthenticated() && dtm.isBibleDataType(reference))
					{
						id = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getDefaultBibleResourceId();
					}

					// id is non-null here only when the default Bible id was assigned just above.
					if(id != null)
					{
						uri = LogosUriUtility.createLogosResUri(id, dtr);
					}
					else
					{
						uri = LogosUriUtility.createLogosRefUri(dtr);
					}
				}
			}
			catch(UnsupportedEncodingException uee)
			{
				Log.w(TAG, "Error decoding reference", uee);
			}
		}

		if(uri == null)
		{
			Log.w(TAG, "Could not process URL into a LogosUri: " + logosMissingResourceUrl);
		}

		return uri;
	}

	/**
	 * Takes the last path segment before any '?', drops a trailing ".xml", percent-decodes it and
	 * maps '$' to ':'. For example, ".../ABC$1.0.xml?x=1" gives "ABC:1.0".
	 */
	public static String extractResourceId(String url)
	{
		String[] urlSegments = StringUtility.splitCapturing(Pattern.compile("\\?"), url);
		String[] idSegments = StringUtility.splitCapturing(Pattern.compile("/"), urlSegments[0]);
		String id = idSegments[idSegments.length - 1];
		if(id.endsWith(".xml"))
		{
			id = id.substring(0, id.length() - 4);
		}
		try
		{
			id = URLDecoder.decode(id, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e(TAG, "failed to decode " + id, e); // this is a coding error, we should never get here
		}
		id = urlDecodeResourceId(id);
		return id;
	}
}
