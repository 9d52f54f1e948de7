package com.solvolio.richtext.filters;

import com.solvolio.richtext.RichTextElement;

import java.util.List;

/**
 * Provides a base class for filtering rich text.
 */
public abstract class RichTextFilter {

	/**
	 * Invokes the {@link #executeCore} method and returns the result.
	 */
	public List<RichTextElement> execute (List<RichTextElement> richText) {
		// A null list is rejected here so that subclasses never need to check for it in
		// executeCore.
		if (richText == null) {
			throw new IllegalArgumentException("richText");
		}
		return executeCore (richText);
	}

	/**
	 * Override to augment filtering logic (ideally without mutating the original object).
	 */
	protected abstract List<RichTextElement> executeCore (List<RichTextElement> richText);

	/**
	 * Restricts instantiation to subclasses.
	 */
	protected RichTextFilter () {}
}
