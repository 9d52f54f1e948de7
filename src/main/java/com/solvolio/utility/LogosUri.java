/*
 * Parses, validates and builds URIs of the form scheme:segment;name=value;name=value on top of
 * android.net.Uri. The private constructor does all checking, rejecting authority, user info,
 * query, fragment, slash paths and bad schemes or parameter names, and stores each part twice,
 * decoded and in a normalized encoded form. Escaping is not standard percent-encoding: it uses '$'
 * plus two uppercase hex digits, with '_' for space, driven by one shared settings object. Public
 * constructors report invalid input by exception, while tryCreate reports it through a one-element
 * flag array and returns null. getUri rebuilds the android Uri from the encoded parts on first use
 * and caches it.
 */
package com.solvolio.utility;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public final class LogosUri
{
	/**
	 * A null string raises IllegalArgumentException here, before Uri.parse is reached.
	 */
	public LogosUri(String uri)
	{
		this(createUriFromString(uri));
	}

	/**
	 * Passes ThrowOnError.TRUE and no flag array, so invalid input goes to tryThrow instead of
	 * being reported as a null result.
	 */
	public LogosUri(android.net.Uri uri)
	{
		this(uri, ThrowOnError.TRUE, null);
	}

	/**
	 * @return The part before the :, without the colon.
	 */
	public String getScheme()
	{
		return m_scheme;
	}

	/**
	 * For "logos:reftype:libib" would return "reftype:libib". For "logos:reftype:Jeremiah%204:1-10;v=amp" would
	 * return "reftype:Jeremiah 4:1-10".
	 */
	public String getSegment()
	{
		return m_segment;
	}

	public String getEncodedSegment()
	{
		return m_encodedSegment;
	}

	/**
	 * Decoded parameter values, keyed case-insensitively by parameter name.
	 */
	public Map<String, String> getParameters()
	{
		return m_parameters;
	}

	public Map<String, String> getEncodedParameters()
	{
		return m_encodedParameters;
	}

	/**
	 * Note that the URI may not exactly reflect -everything- about this instance, specifically whitespace encoding
	 * may be different. That difference is not relevant to any aspect of identity, and is ignored.
	 */
	public android.net.Uri getUri()
	{
		// Built lazily from the encoded segment and parameters in their original order, then
		// cached; m_cachedUri is the only field that is not final for this reason.
		android.net.Uri ret = m_cachedUri;
		if (ret == null)
		{
			ret = createUri();
			m_cachedUri = ret;
		}
		return ret;
	}

	@Override
	public String toString()
	{
		return getUri().toString();
	}

	public static LogosUri tryCreate(String uri)
	{
		// The absolute check is repeated here so a relative string returns null without building
		// an instance.
		final android.net.Uri nativeUri = android.net.Uri.parse(uri);
		if (nativeUri != null && nativeUri.isAbsolute())
		{
			return tryCreate(nativeUri);
		}
		return null;
	}

	public static LogosUri tryCreate(android.net.Uri uri)
	{
		// One-element array used as an out parameter; the constructor sets it true only as its
		// very last step.
		final boolean[] succeeded = new boolean[1];
		final LogosUri uriOut = new LogosUri(uri, ThrowOnError.FALSE, succeeded);
		return succeeded[0] ? uriOut : null;
	}

	/**
	 * Builds a Logos URI, encoding the segment and the parameter values.
	 *
	 * @param segment Scheme-specific part of this URI before the first semi-colon, not yet encoded.
	 * @param parameters Parameters of this URI; their values are not yet encoded.
	 */
	public static LogosUri build(
			String scheme,
			String segment,
			Iterable<Map.Entry<String, String>> parameters)
	{
		// Only the values are encoded; names go in as given, and the validating constructor that
		// follows then rejects a bad name.
		final List<Map.Entry<String, String>> normalizedEncodedParameters = new ArrayList<>();
		for (Map.Entry<String, String> parameter : parameters)
		{
			normalizedEncodedParameters.add(Maps.immutableEntry(parameter.getKey(), encode(parameter.getValue())));
		}
		return new LogosUri(createUri(scheme, encode(segment), normalizedEncodedParameters));
	}

	public static LogosUri build(String scheme, String segment)
	{
		return build(scheme, segment, Collections.<String, String>emptyMap().entrySet());
	}

	public static String decode(String encodedUri)
	{
		if (encodedUri == null)
		{
			throw new IllegalArgumentException("text");
		}
		// Percent escapes are undone first, then '$' escapes, so text carrying either form decodes
		// to the same string.
		return UrlEncoding.decode(percentDecode(encodedUri), s_dollarSignEncodingSettings);
	}

	public static String encode(String decoded)
	{
		return encode(decoded, null);
	}

	public static String encode(String decoded, final CharPredicate shouldEncodeExtras)
	{
		if (decoded == null)
		{
			throw new IllegalArgumentException("text");
		}
		UrlEncodingSettings encodingSettings = s_dollarSignEncodingSettings;
		// The shared settings are cloned before the predicate is replaced, so the extra characters
		// affect only this call and never the static settings used everywhere else.
		if (shouldEncodeExtras != null)
		{
			encodingSettings = encodingSettings.clone();
			final CharPredicate dollarSignEncodingFilter = encodingSettings.shouldEncodeChar;
			encodingSettings.shouldEncodeChar = new CharPredicate()
			{
				@Override
				public boolean apply(char value)
				{
					return dollarSignEncodingFilter.apply(value) || shouldEncodeExtras.apply(value);
				}
			};
		}
		return UrlEncoding.encode(decoded, encodingSettings);
	}

	/**
	 * @param schemeName A string that follows {@code [a-zA-Z][a-zA-Z0-9]+}
	 * @return true if schemeName would be a valid scheme
	 */
	public static boolean isValidScheme(String schemeName)
	{
		// The pattern needs at least two characters, a letter then one or more letters or digits:
		// "ab" passes, "a" and "1ab" fail.
		return s_schemeRegex.matcher(schemeName).matches();
	}

	/**
	 * @param parameterName A string that follows {@code [a-zA-Z0-9]+([\-\.][a-zA-Z0-9]+)*}
	 * @return true if parameterName would be a valid parameter name
	 */
	public static boolean isValidParameterName(String parameterName)
	{
		// Dots and hyphens are allowed only between alphanumeric runs: "v.1-x" passes, "a..b",
		// ".a" and "a-" fail.
		return s_parameterNameRegex.matcher(parameterName).matches();
	}

	private static android.net.Uri createUriFromString(String uri)
	{
		if (uri == null)
		{
			throw new IllegalArgumentException("uri");
		}
		return android.net.Uri.parse(uri);
	}

	/**
	 * The flag is cleared first so that every early return leaves it false. Each failure branch
	 * below assigns all six final fields before returning, because Java requires a final field to
	 * be set on every path out of a constructor.
	 */
	private LogosUri(android.net.Uri uri, ThrowOnError throwOnError, boolean[] outSucceeded)
	{
		if (outSucceeded != null)
		{
			outSucceeded[0] = false;
		}
		if (uri == null)
		{
			throwOnError.tryThrow(new IllegalArgumentException("uri"));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (!uri.isAbsolute())
		{
			throwOnError.tryThrow(new IllegalArgumentException("Relative URIs are not legal Logos URIs."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (uri.getAuthority() != null)
		{
			throwOnError.tryThrow(new IllegalArgumentException("Uri authority not permitted on Logos URIs."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (uri.getUserInfo() != null)
		{
			throwOnError.tryThrow(new IllegalArgumentException("Uri user info not permitted on Logos URIs."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (uri.getQuery() != null)
		{
			throwOnError.tryThrow(new IllegalArgumentException("Uri query not permitted on Logos URIs."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (uri.getFragment() != null)
		{
			throwOnError.tryThrow(new IllegalArgumentException("Uri fragment not permitted on Logos URIs."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		// An opaque URI such as "logos:x;a=b" has no path segments; any slash-separated path is
		// rejected.
		if (uri.getPathSegments().size() != 0)
		{
			throwOnError.tryThrow(
					new IllegalArgumentException("A Logos Uri must have exactly one segment (no slashes allowed)."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		if (!isValidScheme(uri.getScheme()))
		{
			throwOnError.tryThrow(new IllegalArgumentException("Uri scheme is not legal for a Logos Uri."));
			m_scheme = null;
			m_segment = null;
			m_encodedSegment = null;
			m_parameterNames = null;
			m_parameters = null;
			m_encodedParameters = null;
			return;
		}

		// The segment comes first, followed by name=value parameters, all separated by semicolons.
		final String[] segmentAndParameters = uri.getSchemeSpecificPart().split(Pattern.quote(";"));
		final List<String> parameterNames = new ArrayList<>();
		final Map<String, String> uriParameters = new CaseInsensitiveKeyMap<>(Locale.US);
		final Map<String, String> uriEncodedParameters = new CaseInsensitiveKeyMap<>(Locale.US);
		// Starts at 1 because index 0 holds the segment, not a parameter.
		for (int i = 1, length = segmentAndParameters.length; i < length; ++i)
		{
			// A limit of 2 splits only at the first '=', so "a=b=c" yields name "a" and value
			// "b=c".
			final String[] parameterSegments = segmentAndParameters[i].split(Pattern.quote("="), 2);
			// Text with no '=' yields a single element and fails, as does an empty piece from
			// ";;".
			if (parameterSegments.length != 2)
			{
				throwOnError.tryThrow(
						new IllegalArgumentException("Every Logos Uri parameter must have a name and a value."));
				m_scheme = null;
				m_segment = null;
				m_encodedSegment = null;
				m_parameterNames = null;
				m_parameters = null;
				m_encodedParameters = null;
				return;
			}

			final String name = parameterSegments[0];
			if (!isValidParameterName(name))
			{
				throwOnError.tryThrow(new IllegalArgumentException("Logos Uri parameter has an invalid name."));
				m_scheme = null;
				m_segment = null;
				m_encodedSegment = null;
				m_parameterNames = null;
				m_parameters = null;
				m_encodedParameters = null;
				return;
			}

			// The list keeps the names in their original order and spelling, which createUri walks
			// when rebuilding the URI.
			parameterNames.add(name);

			final String rawParameter = parameterSegments[1];
			// put returns the earlier value when the name is already stored, so a repeated name
			// fails here before the decoded map is filled.
			if (uriEncodedParameters.put(name, normalizeEncoded(rawParameter)) != null)
			{
				throwOnError.tryThrow(
						new IllegalArgumentException("Logos URIs cannot have two parameters with the same name."));
				m_scheme = null;
				m_segment = null;
				m_encodedSegment = null;
				m_parameterNames = null;
				m_parameters = null;
				m_encodedParameters = null;
				return;
			}
			uriParameters.put(name, decode(rawParameter));
		}

		m_scheme = uri.getScheme();
		m_encodedSegment = normalizeEncoded(segmentAndParameters[0]);
		m_segment = decode(segmentAndParameters[0]);
		m_parameterNames = parameterNames;
		m_parameters = Collections.unmodifiableMap(uriParameters);
		m_encodedParameters = Collections.unmodifiableMap(uriEncodedParameters);
		// The flag is set only after every field is assigned, so a half-built instance is never
		// reported as a success.
		if (outSucceeded != null)
		{
			outSucceeded[0] = true;
		}
	}

	private android.net.Uri createUri()
	{
		final List<Map.Entry<String, String>> encodedParameters = new ArrayList<>();
		// Iterates the ordered name list rather than the map, so the rebuilt URI keeps parameters
		// in their parsed order.
		for (String name : m_parameterNames)
		{
			encodedParameters.add(Maps.immutableEntry(name, m_encodedParameters.get(name)));
		}
		return createUri(m_scheme, m_encodedSegment, encodedParameters);
	}

	private static android.net.Uri createUri(
			String scheme,
			String encodedSegment,
			Iterable<Map.Entry<String, String>> encodedParameters)
	{
		final List<String> segmentAndParameters = new ArrayList<>();
		segmentAndParameters.add(encodedSegment);
		for (Map.Entry<String, String> parameter : encodedParameters)
		{
			// Keys and values are joined as-is; both must already be encoded, because the opaque
			// part is passed to the builder as encoded.
			segmentAndParameters.add(parameter.getKey() + "=" + parameter.getValue());
		}
		return new android.net.Uri.Builder()
				.scheme(scheme)
				.encodedOpaquePart(StringUtility.join(segmentAndParameters, ";"))
				.build();
	}

	private static String percentDecode(String str)
	{
		// Text without '%' is returned untouched. Otherwise passes repeat until one returns the
		// very same string object it was given.
		if (str.indexOf('%') != -1)
		{
			// Decode repeatedly until the text stops changing.
			String temp;
			do
			{
				temp = str;
				str = UrlEncoding.decode(temp);
			} while (temp != str);
		}
		return str;
	}

	private static String normalizeEncoded(String str)
	{
		// Re-encode everything, which also un-encodes any bogus percent encoded characters.
		final String decoded = percentDecode(str);

		// Splits so that each captured '_' or '$hh' token sits at an odd index, with the text
		// between tokens at even indices.
		final String[] components = StringUtility.splitCapturing(s_alreadyEncodedRegex, decoded);
		final int componentCount = components.length;

		// No token was found, so the whole text is simply encoded.
		if (componentCount == 1)
		{
			return UrlEncoding.encode(components[0], s_dollarSignEncodingSettings);
		}

		final StringBuilder sb = new StringBuilder(UrlEncoding.encode(components[0], s_dollarSignEncodingSettings));
		for (int componentsIndex = 1; componentsIndex < componentCount; componentsIndex += 2)
		{
			String component = components[componentsIndex];
			// "$20" becomes '_', so a space escaped either way normalizes to the same text:
			// "x$20y" and "x_y" both give "x_y".
			if (component.equals("$20"))
			{
				component = "_";
			}
			sb.append(component);

			// Checks the bound because the text after the last token may be absent.
			if (componentsIndex + 1 < componentCount)
			{
				sb.append(UrlEncoding.encode(components[componentsIndex + 1], s_dollarSignEncodingSettings));
			}
		}
		return sb.toString();
	}

	/**
	 * Not final because getUri fills it on first use.
	 */
	private Uri m_cachedUri;
	private final List<String> m_parameterNames;
	private final String m_segment;
	private final String m_encodedSegment;
	private final String m_scheme;
	private final Map<String, String> m_parameters;
	private final Map<String, String> m_encodedParameters;

	private static final Pattern s_schemeRegex = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]+$");
	private static final Pattern s_parameterNameRegex = Pattern.compile("^[a-zA-Z0-9]+([\\-\\.][a-zA-Z0-9]+)*$");

	private static final Pattern s_properlyEncodedRegex = Pattern.compile("^([a-zA-Z0-9_!'()*,\\-.:@~]|\\$[a-fA-F0-9][a-fA-F0-9])*$");
	private static final Pattern s_alreadyEncodedRegex =
			Pattern.compile("(_|\\$[a-fA-F0-9][a-fA-F0-9])");

	/**
	 * One settings object shared by decode, encode and normalizeEncoded, so each uses the same '$'
	 * escaping.
	 */
	private static final UrlEncodingSettings s_dollarSignEncodingSettings =
			new UrlEncodingSettings();
	static
	{
		s_dollarSignEncodingSettings.encodedBytePrefixChar = '$';
		s_dollarSignEncodingSettings.encodedSpaceChar = '_';
		s_dollarSignEncodingSettings.uppercaseHexDigits = true;
		s_dollarSignEncodingSettings.shouldEncodeChar = new CharPredicate()
		{
			@Override
			public boolean apply(char c)
			{
				//NOTE: Letters, digits and !'()*,-.:@~ are left unencoded.
				return !(
						c >= 'a' && c <= 'z' ||
								c >= 'A' && c <= 'Z' ||
								c >= '0' && c <= '9' ||
								c == '!' || c == '\'' || c == '(' || c == ')' || c == '*' || c == ',' ||
								c == '-' || c == '.' || c == ':' || c == '@' || c == '~'
				);
			}
		};
	}
}
