/*
 * Normalizes the titles users type for documents and makes a new title unique against the existing
 * ones.
 */
package com.solvolio.commonlogos.documents;

import java.util.Locale;
import java.util.Set;

/**
 * Helpers for titles that users give their documents.
 */
public final class UserTitleUtility
{
	/**
	 * Trims the title and collapses every run of whitespace (line breaks included) into one space.
	 */
	public static String normalizeTitle(String title)
	{
		// For example, "  My\n  Notes " becomes "My Notes", and null becomes the empty string.
		return title == null ? "" : title.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Returns the title unchanged when no existing title matches it (ignoring case); otherwise the
	 * title with the first free number appended, e.g. "Notes (2)".
	 */
	public static String resolveDuplicateTitle(String title, Set<String> existingTitles)
	{
		if (!containsIgnoreCase(existingTitles, title))
			return title;

		// Numbering starts at 2: with "Notes" and "Notes (2)" already taken, "Notes" gives "Notes
		// (3)".
		int number = 2;
		String candidate;
		do
		{
			candidate = title + " (" + number + ")";
			number++;
		}
		while (containsIgnoreCase(existingTitles, candidate));

		return candidate;
	}

	private static boolean containsIgnoreCase(Set<String> titles, String title)
	{
		// Locale.ROOT keeps the lowercasing independent of the device locale, so a Turkish locale
		// cannot turn "I" into a dotless i.
		String lowerTitle = title.toLowerCase(Locale.ROOT);
		for (String existing : titles)
		{
			// Null entries in the set are skipped.
			if (existing != null && existing.toLowerCase(Locale.ROOT).equals(lowerTitle))
				return true;
		}
		return false;
	}

	private UserTitleUtility()
	{
	}
}
