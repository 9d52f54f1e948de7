/*
 * Every public resource builder funnels into the private six-argument createLogosResUri, which
 * fills a LogosResUriData and lets LogosResUri build the URI, while reference URIs come from
 * LogosRefUri. The reading side parses with LogosResUri.tryCreate and opens the resource through
 * LogosServices to load a position. Short links are matched by their path segments, and a
 * reference segment goes through parseShortLinkReference, which reads book names in US format. A
 * short link that fits no form is logged and returned unchanged.
 */
package com.solvolio.commonlogos;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleBookFormatInfo;
import com.solvolio.datatypes.IBibleDataTypeFormatInfo;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.JavaBibleReference;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.LogosResUriData;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.ParametersDictionary;

import java.util.List;
import java.util.Locale;

/**
 * Builds and reads the app's "logosres:" (a place in a resource) and "logosref:" (a reference,
 * in whichever resource suits it) URIs.
 */
public final class LogosUriUtility
{
	/**
	 * Tag for the warnings logged on failed opens and unreadable short links.
	 */
	private static final String TAG = "LogosUriUtility";

	public static Uri createLogosResUri(String resourceId)
	{
		return createLogosResUri(resourceId, null, null, null, null, null);
	}

	public static Uri createLogosResUri(String resourceId, IDataTypeReference reference)
	{
		return createLogosResUri(resourceId, reference, null, null, null, null);
	}

	/**
	 * @param position A position saved with {@link ResourcePosition#saveToString()}.
	 */
	public static Uri createLogosResUri(String resourceId, String position)
	{
		return createLogosResUri(resourceId, null, position, null, null, null);
	}

	public static Uri createLogosResUri(ResourcePosition position)
	{
		// The id comes from the position's own resource, so the URI and the saved position always
		// agree.
		return createLogosResUri(position.getResource().getResourceId(), position.saveToString());
	}

	public static Uri createLogosResUriFromResourceHeadword(String resourceId, String headword)
	{
		return createLogosResUri(resourceId, null, null, null, headword, null);
	}

	public static Uri createLogosResUriFromArticle(String resourceId, String article)
	{
		return createLogosResUri(resourceId, null, null, article, null, null);
	}

	public static Uri createLogosResUriFromResourceOffset(String resourceId, Integer offset)
	{
		return createLogosResUri(resourceId, null, null, null, null, offset);
	}

	public static Uri createLogosRefUri(IDataTypeReference reference)
	{
		return new LogosRefUri(reference).getUri();
	}

	/**
	 * A resource URI when a resource id is given, else a reference URI; null when there is neither.
	 */
	public static Uri createLogosUriFromParts(String resourceId, IDataTypeReference reference, String article)
	{
		// Any non-null id, even an empty one, yields a resource URI here, unlike
		// createBestLogosUri.
		if (resourceId != null)
			return createLogosResUri(resourceId, reference, null, article, null, null);

		return reference != null ? createLogosRefUri(reference) : null;
	}

	/**
	 * A saved position wins over a reference (saved with saveToString). Without a resource id only
	 * a reference can be linked to; null when there is nothing to link to. Empty strings count as
	 * missing.
	 */
	public static Uri createBestLogosUri(String resourceId, String position, String referenceString)
	{
		// The reference is loaded first, because the id-less branch and the last branch both need
		// it.
		IDataTypeReference reference = Strings.isNullOrEmpty(referenceString) ? null
				: DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(referenceString);

		if (Strings.isNullOrEmpty(resourceId))
			return reference != null ? createLogosRefUri(reference) : null;

		// For example, ("R1", a saved position, "Jn 3:16") gives the resource URI with the
		// position, and the reference is dropped.
		if (!Strings.isNullOrEmpty(position))
			return createLogosResUri(resourceId, position);

		return createLogosResUri(resourceId, reference);
	}

	/**
	 * The URI of what a navigation request shows: its resource, at the request's position (or
	 * saved position), reference, article, headword or offset.
	 */
	public static LogosResUri createLogosResUriFromResourcePanelNavigationRequest(ResourcePanelNavigationRequest request)
	{
		LogosResUriData data = new LogosResUriData();
		data.resourceId = request.getPrimaryResource().getResourceId();
		// A live position is saved to a string and wins over the request's already-saved one.
		data.position = request.position != null ? request.position.saveToString() : request.savedPosition;
		data.reference = request.reference;
		data.article = request.articleId;
		data.headword = request.headword;
		data.offset = request.resourceOffset;
		return new LogosResUri(data);
	}

	/**
	 * The resource id of a "logosres:" URI; null for any other URI.
	 */
	public static String getLogosResResourceId(Uri uri)
	{
		// A null URI gives null without calling tryCreate.
		LogosResUri logosResUri = uri != null ? LogosResUri.tryCreate(uri) : null;
		return logosResUri != null ? logosResUri.getResourceId() : null;
	}

	/**
	 * Loads the URI's saved position in its resource; null when the URI has no position or the
	 * resource cannot be opened. The resource stays open: the position belongs to it.
	 */
	public static ResourcePosition getLogosResResourcePosition(LogosResUri uri)
	{
		if (uri == null || Strings.isNullOrEmpty(uri.getPosition()))
			return null;

		Resource resource = LogosServices.getOpenResourceHelper().openResource(uri.getResourceId());
		// A resource that cannot be opened is logged with its id and position, and gives null.
		if (resource == null)
		{
			Log.w(TAG, "Could not open " + uri.getResourceId() + " to load position " + uri.getPosition());
			return null;
		}

		return resource.loadPositionFromString(uri.getPosition());
	}

	/**
	 * A saved text range ("StartPosition", "EndPosition", "Resource", "Version") gives its start
	 * position, saved in the same form as ResourcePosition.saveToString; null without a start.
	 */
	public static String extractStartPositionFromTextRange(String textRange)
	{
		ParametersDictionary range = new ParametersDictionary(textRange);
		String start = range.get("StartPosition");
		// A range without a start gives null even when it names a resource.
		if (start == null)
			return null;

		ParametersDictionary position = new ParametersDictionary(start);
		// Resource and Version are copied only when present, so the result never gains entries the
		// range lacked.
		if (range.get("Resource") != null)
			position.put("Resource", range.get("Resource"));
		if (range.get("Version") != null)
			position.put("Version", range.get("Version"));
		return position.toString();
	}

	/**
	 * Turns a short link (see ReflyUrlUtility) into an app URI: "o/{resource}/{offset}" and
	 * "r/{resource}[/{reference}]" open a resource, "{reference}" (e.g. "Jn3.16-18") a Bible
	 * reference. Returns the link unchanged when it has none of these forms.
	 */
	public static Uri createLogosUriFromReflyUri(Uri reflyUri)
	{
		List<String> segments = reflyUri.getPathSegments();
		Uri result = null;

		// "o/R1/120" gives R1 at offset 120; "o/R1/abc", or an offset outside int range, fails to
		// parse and falls through to the unchanged link.
		if (segments.size() == 3 && "o".equalsIgnoreCase(segments.get(0)))
		{
			try
			{
				result = createLogosResUriFromResourceOffset(segments.get(1), Integer.parseInt(segments.get(2)));
			}
			catch (NumberFormatException e)
			{
				Log.w(TAG, "Invalid offset in " + reflyUri);
			}
		}
		else if ((segments.size() == 2 || segments.size() == 3) && "r".equalsIgnoreCase(segments.get(0)))
		{
			IDataTypeReference reference = segments.size() == 3 ? parseShortLinkReference(segments.get(2)) : null;
			result = createLogosResUri(segments.get(1), reference);
		}
		else if (segments.size() == 1)
		{
			IDataTypeReference reference = parseShortLinkReference(segments.get(0));
			if (reference != null)
				result = createLogosRefUri(reference);
		}

		if (result == null)
			Log.w(TAG, "Not a recognized short link: " + reflyUri);

		// Callers get the original link back on failure, so they must cope with a URI that is not
		// logosres: or logosref:.
		return result != null ? result : reflyUri;
	}

	/**
	 * Reads a Bible reference in short link form, a short book name followed by chapter.verse, e.g.
	 * "Jn3.16", "1Co13" or "Jn3.16-4.2".
	 */
	private static IDataTypeReference parseShortLinkReference(String shortLink)
	{
		String[] bookNames = JavaBibleReference.getReflyBookNames();
		int bookIndex = -1;
		// Index i is the book's place in the short link name list, which becomes book number i + 1
		// below.
		for (int i = 0; i < bookNames.length; i++)
		{
			// The longest name that the link starts with, followed by a number or nothing, wins.
			String name = bookNames[i];
			// The digit test rejects a name that is only the start of a longer word, e.g. a name
			// followed by a letter.
			if (shortLink.startsWith(name) && (shortLink.length() == name.length() || Character.isDigit(shortLink.charAt(name.length())))
					&& (bookIndex == -1 || name.length() > bookNames[bookIndex].length()))
				bookIndex = i;
		}
		if (bookIndex == -1)
			return null;

		// US format info keeps book titles and parsing the same whatever the device locale.
		IBibleDataTypeFormatInfo formatInfo = (IBibleDataTypeFormatInfo) CommonDataTypes.getInstance().getBibleDataType().getFormatInfo(Locale.US);
		// Book numbers start at 1, so the name at index 0 is book 1.
		IBibleBookFormatInfo bookInfo = formatInfo.getBookFormatInfoForBookNumber(bookIndex + 1);
		if (bookInfo == null)
			return null;

		// The chapter.verse separator of a short link is ".", the US one ":".
		String rest = shortLink.substring(bookNames[bookIndex].length()).replace('.', ':');
		// An empty rest, as in a link of a book name alone, parses the long title by itself.
		return formatInfo.parseReference(bookInfo.getLongTitle() + (rest.isEmpty() ? "" : " " + rest));
	}

	private static Uri createLogosResUri(String resourceId, IDataTypeReference reference, String position,
										 String article, String headword, Integer offset)
	{
		// Every public resource overload lands here, with its unused parts passed as null.
		LogosResUriData data = new LogosResUriData();
		data.resourceId = resourceId;
		data.reference = reference;
		data.position = position;
		data.article = article;
		data.headword = headword;
		data.offset = offset;
		return new LogosResUri(data).getUri();
	}

	private LogosUriUtility()
	{
	}
}
