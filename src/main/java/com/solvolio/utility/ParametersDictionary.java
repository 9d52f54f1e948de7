/*
 * Stores string parameters in a sorted map and converts between that map and one string of
 * key=value pairs joined by a split character, which is '|' by default. The constructors fill the
 * map by parsing such a string, by reading a varargs list of alternating keys and values, or by
 * copying a sequence of entries. toString writes the pairs back in key order with URL encoding,
 * and parsing decodes them, so an entry with an empty key round-trips as a bare value. Every Map
 * method hands off to the same TreeMap, so the views it returns share its state.
 */
package com.solvolio.utility;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class ParametersDictionary implements Map<String, String> {

	public static final class Settings {

		private final char m_splitChar;

		private final Pattern m_splitPattern;

		public char getSplitChar() {
			return m_splitChar;
		}

		public Pattern getSplitPattern() {
			return m_splitPattern;
		}

		protected Settings(char splitChar) {
			this.m_splitChar = splitChar;
			// Quoting makes the split character match literally, even a regex metacharacter such
			// as the default '|', which would otherwise mean alternation.
			this.m_splitPattern = Pattern.compile(Pattern.quote(String.valueOf(m_splitChar)));
		}

		public static final class Builder {

			private char m_splitChar = '|';

			public Builder setSplitCharacter(char splitChar) {
				this.m_splitChar = splitChar;
				return this;
			}

			public Settings build() {
				return new Settings(this.m_splitChar);
			}

		}

	}

	/**
	 * Settings has only final fields, so this one instance is shared by every dictionary built
	 * without explicit settings.
	 */
	private static final ParametersDictionary.Settings DEFAULT_SETTINGS = new Settings.Builder().setSplitCharacter('|').build();

	private final TreeMap<String, String> m_dict = new TreeMap<String, String>();

	private final Settings m_settings;

	public ParametersDictionary(ParametersDictionary.Settings settings) {
		this.m_settings = settings;
	}

	public ParametersDictionary() {
		this(DEFAULT_SETTINGS);
	}

	public ParametersDictionary(String str) {
		this(str, DEFAULT_SETTINGS);
	}

	public ParametersDictionary(String str, ParametersDictionary.Settings settings) {
		this(settings);

		// this(settings) runs first, so m_settings is set before the string is parsed into m_dict.
		replaceParameters(this.m_dict, settings.getSplitPattern(), str);
	}

	public ParametersDictionary(String... astrKeyValuePairs) {
		this(DEFAULT_SETTINGS);

		replaceParameters(m_dict, DEFAULT_SETTINGS.getSplitPattern(), astrKeyValuePairs);
	}

	public ParametersDictionary(Iterable<Map.Entry<String, String>> seqKeyValuePairs) {
		this();

		replaceParameters(this.m_dict, seqKeyValuePairs);
	}
	
	/**
	 * Adds the query parameters of the given URL to this dictionary.
	 * @param url URL whose query parameters are added
	 */
	public void replaceUrlParameters(String url){
		if(!StringUtility.isNullOrEmpty(url)){
			if(url.contains("?")){
				String[] parts = StringUtility.splitCapturing(Pattern.compile("\\?"), url);
				// Only the text after the '?' is split on '&'.
				String[] parameters = StringUtility.splitCapturing(Pattern.compile("&"), parts[2]);
				for(String param : parameters){
					if(!param.equals("&")){//ignore parameter joiner
						// A parameter without "=" is stored with an empty value; the negative
						// limit keeps an empty value after "=".
						String[] keyValue = param.split("=", -1);
						String key = keyValue[0];
						String value = keyValue.length > 1 ? keyValue[1] : "";
						// Keys and values are stored as they appear in the URL, without decoding,
						// and a repeated key keeps the last value.
						m_dict.put(key, value);
					}
				}	
			}
		}
	}

	@Override
	public String toString() {
		UrlEncodingSettings settings = new UrlEncodingSettings();
		settings.shouldEncodeChar = new CharPredicate() {
			@Override
			public boolean apply(char ch) {
				// Encode spaces as "%20", and encode the characters used as separators.
				return ch == ' ' || ch == '%' || ch == '|' || ch == '=' || ch == ParametersDictionary.this.m_settings.getSplitChar() || ch < ' ' || (ch >= 127 && ch <= 159);
			}

		};

		boolean isFirstParam = true;
		StringBuilder builder = new StringBuilder();
		// TreeMap iterates in ascending key order, so output is sorted and a keyless entry (empty
		// key) always comes first.
		for (Map.Entry<String, String> entry : this.m_dict.entrySet()) {
			if (isFirstParam) {
				isFirstParam = false;
			} else {
				builder.append(this.m_settings.getSplitChar());
			}

			// Keyless parameters are written without a key
			if (entry.getKey().length() != 0) {
				builder.append(UrlEncoding.encode(entry.getKey(), settings)).append('=');
			}

			String value = UrlEncoding.encode(entry.getValue(), settings);
			// The encoded value is appended only when the encoding call returns non-null.
			if (value != null) {
				builder.append(value);
			}
		}

		return builder.toString();
	}

	@Override
	public void clear() {
		this.m_dict.clear();
	}

	@Override
	public boolean containsKey(Object key) {
	    return this.m_dict.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return this.m_dict.containsValue(value);
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet() {
		return this.m_dict.entrySet();
	}

	@Override
	public String get(Object key) {
		return this.m_dict.get(key);
	}

	@Override
	public boolean isEmpty() {
		return this.m_dict.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return this.m_dict.keySet();
	}

	@Override
	public String put(String key, String value) {
		return this.m_dict.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		this.m_dict.putAll(map);
	}

	@Override
	public String remove(Object key) {
		return this.m_dict.remove(key);
	}

	@Override
	public int size() {
		return this.m_dict.size();
	}

	@Override
	public Collection<String> values() {
		return this.m_dict.values();
	}

	private static void replaceParameter(Map<String, String> dict, String strKey, String strValue) {
		// A null key is ignored, and a null value removes the key, so an entry with a null value
		// acts as a delete.
		if (strKey == null) {
			return;
		}

		if (strValue == null)
			dict.remove(strKey);
		else
			dict.put(strKey, strValue);
	}

	private static void replaceParameters(Map<String, String> dict, Pattern splitPattern, String str) {
		if (StringUtility.isNullOrEmpty(str)) {
			return;
		}

		// Limit 0 drops trailing empty pieces, so "a=1|" gives one pair, while an empty middle
		// piece, as in "a=1||b=2", has no '=' and stores an empty value under the empty key.
		for (String strPair : splitPattern.split(str, 0)) {
			// Only the first '=' splits, so "k=a=b" gives key "k" and value "a=b".
			int indexOfEqualSign = strPair.indexOf('=');
			// Split parameter where '=' exists
			if (indexOfEqualSign >= 0) {
				String key = UrlEncoding.decode(strPair.substring(0, indexOfEqualSign));
				String value = UrlEncoding.decode(strPair.substring(indexOfEqualSign + 1));
				dict.put(key, value);
			} else {
				// Every piece without '=' uses the same empty key, so a later bare value replaces
				// an earlier one.
				dict.put("", UrlEncoding.decode(strPair));
			}
		}
	}

	private static void replaceParameters(Map<String, String> dict, Pattern splitPattern, String[] astrKeyValuePairs) throws IllegalArgumentException {
		if (astrKeyValuePairs == null) {
			throw new IllegalArgumentException("astrKeyValuePairs");
		}

		int iParam = 0;

		int cYakiParams = astrKeyValuePairs.length;

		if (cYakiParams > 0) {
			// With an odd count the first element is an encoded pair string; for ("a=1|b=2", "c",
			// "3") it yields a and b, and the rest yields c=3.
			int nIsKeylessParameter = cYakiParams % 2;

			if (nIsKeylessParameter != 0) {
				iParam++;
				replaceParameters(dict, splitPattern, astrKeyValuePairs[0]);
			}

			while (iParam < cYakiParams) {
				// Java evaluates arguments left to right, so the first increment reads the key and
				// the second reads the value.
				replaceParameter(dict, astrKeyValuePairs[iParam++], astrKeyValuePairs[iParam++]);
			}
		}
	}

	private static void replaceParameters(Map<String, String> dict, Iterable<Map.Entry<String, String>> seqKeyValuePairs) throws IllegalArgumentException {
		if (seqKeyValuePairs == null) {
			throw new IllegalArgumentException("seqKeyValuePairs");
		}

		for (Map.Entry<String, String> pairKeyValuePair : seqKeyValuePairs) {
			replaceParameter(dict, pairKeyValuePair.getKey(), pairKeyValuePair.getValue());
		}
	}

}
