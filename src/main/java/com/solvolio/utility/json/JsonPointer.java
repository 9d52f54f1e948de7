package com.solvolio.utility.json;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.utility.CharPredicate;
import com.solvolio.utility.IntegerUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.UrlEncodingSettings;

import java.util.List;
import java.util.Map;

/**
 * Represents a path to a value in a JSON document.
 */
public class JsonPointer
{
	/**
	 * Shared root pointer with no names.
	 */
	public static final JsonPointer ROOT = new JsonPointer(Lists.<String>newArrayList());

	public final List<String> names;

	private static final UrlEncodingSettings s_urlEncodingSettings = new UrlEncodingSettings();
	static
	{
		s_urlEncodingSettings.uppercaseHexDigits = true;
		// Only '/' is percent-encoded in names, with uppercase hex, so "a/b" becomes "a%2Fb".
		s_urlEncodingSettings.shouldEncodeChar = new CharPredicate()
		{
			@Override
			public boolean apply(char value)
			{
				return value == '/';
			}
		};
	}

	public JsonPointer(List<String> names)
	{
		// Keeps the list as given; getParent returns a subList view of it.
		this.names = names;
	}

	/**
	 * Gets the JsonPointer to the parent path.
	 * @return The JsonPointer for the parent, or null if this represents the root.
	 */
	public JsonPointer getParent()
	{
		// Returns null for the root; applyTo handles the root before calling this.
		return names.isEmpty() ? null : new JsonPointer(names.subList(0, names.size() - 1));
	}

	/**
	 * Evaluates the JsonPointer against the object provided.
	 * @param obj The object to evaluate against.
	 * @return The value of the object at that path, or null if the path is not valid.
	 */
	public Object evaluate(Object obj)
	{
		Object current = obj;
		for (String name : names)
		{
			if (current instanceof Map)
			{
				Map<String, Object> object = (Map<String, Object>)current;
				current = object.get(name);
				// A key whose value is null reads the same as a missing key.
				if (current == null)
				{
					return null;
				}
			}
			else if (current instanceof List)
			{
				List<Object> array = (List<Object>)current;
				Integer index = IntegerUtility.tryDecode(name);
				// Non-numeric, negative or out-of-range indexes give null instead of throwing.
				if (index != null && index >= 0 && index < array.size())
				{
					current = array.get(index);
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		return current;
	}

	/**
	 * Gets the last name in the pointer. Must not be called on the root.
	 * @return The last name.
	 */
	public String getLastName()
	{
		// Throws IndexOutOfBoundsException on the root.
		return names.get(names.size() - 1);
	}

	/**
	 * Parses the string representation of a JSON pointer.
	 * @param value The string representation of a JSON pointer.
	 * @return The JSON pointer represented by the string.
	 */
	public static JsonPointer parse(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("text cannot be null");
		}
		if (value.length() == 0)
		{
			return ROOT;
		}
		// Only the empty string means the root; "/" gives one empty name and is rejected below.
		if (value.charAt(0) != '/')
		{
			throw new IllegalArgumentException("A non-root pointer must start with a slash.");
		}
		// split drops trailing empty strings, so "/a/" parses like "/a", while "/a//b" is
		// rejected.
		String[] split = value.substring(1).split("/");
		List<String> names = Lists.newArrayList();
		for (String s : split)
		{
			String item = UrlEncoding.decode(s, s_urlEncodingSettings);
			if (Strings.isNullOrEmpty(item))
			{
				throw new IllegalArgumentException("None of the names may be empty.");
			}
			names.add(item);
		}
		return new JsonPointer(names);
	}

	@Override
	public String toString()
	{
		// The root produces an empty string, matching what parse accepts for it.
		return StringUtility.join(Iterables.transform(names, new OurFunction<String, String>()
		{
			@Override
			public String apply(String name)
			{
				return "/" + UrlEncoding.encode(name, s_urlEncodingSettings);
			}
		}), "");
	}
}
