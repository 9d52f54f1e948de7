/*
 * Builds a sort key by removing leading whitespace, one run of punctuation and one leading English
 * or Spanish article, then upper-casing with US rules; "...The Cat" becomes "CAT".
 */
package com.solvolio.utility;

import java.util.Locale;
import java.util.regex.Pattern;

public final class SortTitleUtility {

	private static final Pattern LEADING_PUNCTUATION_AND_SHORT_WORDS = Pattern.compile("^\\s*(\\p{P}+\\s*)?((the|a|an|el|la|un|una|unos|unas|las|los)\\s+)?", Pattern.CASE_INSENSITIVE);

	public static String createSortTitle(String resourceTitle) {
		String sortTitle = LEADING_PUNCTUATION_AND_SHORT_WORDS.matcher(resourceTitle).replaceFirst("");

		return sortTitle.length() == 0 ? sortTitle : sortTitle.toUpperCase(Locale.US);
	}

}
