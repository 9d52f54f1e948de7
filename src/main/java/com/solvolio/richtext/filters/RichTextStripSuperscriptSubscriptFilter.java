/*
 * Returns a new list with every input element except runs whose font variant is superscript or
 * subscript; non-run elements, including any start and end elements around a dropped run, are kept
 * in order, and the input list is not changed.
 */
package com.solvolio.richtext.filters;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextRun;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes elements that are rendered as superscript or subscript.
 */
public class RichTextStripSuperscriptSubscriptFilter extends RichTextFilter {

	@Override
	protected List<RichTextElement> executeCore(List<RichTextElement> richText) {
		List<RichTextElement> result = new ArrayList<>();
		
		for (RichTextElement element : richText) {
			if (element instanceof RichTextRun) {
				RichTextFontVariant fontVariant = ((RichTextRun)element).fontVariant;
				if ((fontVariant != RichTextFontVariant.Superscript) && (fontVariant != RichTextFontVariant.Subscript)) {
					result.add(element);
				}
			} else {
				result.add(element);
			}
		}
		
		return result;
	}
}
