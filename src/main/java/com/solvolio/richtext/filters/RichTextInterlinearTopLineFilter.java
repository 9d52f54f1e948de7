/*
 * Flattens interlinear text to its top line: each interlinear run and its first line become plain
 * spans, later lines and their contents are dropped, and other elements pass through in order into
 * a new list.
 */
package com.solvolio.richtext.filters;

import com.solvolio.richtext.RichTextContent;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextInterlinearLine;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.RichTextSpan;

import java.util.ArrayList;
import java.util.List;

public class RichTextInterlinearTopLineFilter extends RichTextFilter {

	@Override
	protected List<RichTextElement> executeCore(List<RichTextElement> richText) {
		List<RichTextElement> list = new ArrayList<>();
		
		int depth = 0;
		int runStartIndex = 0;
		int lineCount = 0;
		
		for (RichTextElement element : richText) {
			if (element.isStart()) {
				++depth;
			}
			
			if (element instanceof RichTextInterlinearRun) {
				verifyIsTrue(runStartIndex == 0); // no nested runs
				verifyIsTrue(lineCount == 0); // no lines outside a run
				
				RichTextContent span = new RichTextSpan();
				span.inheritFrom(element);
				list.add(span);
				
				// Depth now counts the run's own start, so only an end element back at this depth
				// closes the run and resets both counters.
				runStartIndex = depth;
			} else if (element instanceof RichTextInterlinearLine) {
				// only the first line of a run is kept
				if (++lineCount <= 1) {
					RichTextContent span = new RichTextSpan();
					span.inheritFrom(element);
					list.add(span);
				}
			} else if (depth == runStartIndex && element instanceof RichTextEndElement) {
				list.add(element);
				
				runStartIndex = 0;
				lineCount = 0;
			} else if (lineCount <= 1) {
				list.add(element);
			}
			
			if (element.isEnd()) {
				--depth;
			}
		}

		return list;
	}
	
	private void verifyIsTrue(boolean value) {
		if (!value) {
			throw new IllegalStateException();
		}
	}
}
