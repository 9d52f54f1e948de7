/*
 * Works out the caps mode for the editor's insertion point by passing a small window of text
 * around the cursor to TextUtils.getCapsMode.
 */
package com.solvolio.commonlogos.view;

import android.text.TextUtils;
import android.util.Log;

import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.utility.StringUtility;

public final class LogosRichTextEditorUtility
{
	public static int getCursorCapsMode(LogosEditorDisplay editor, int reqModes)
	{
		Log.w("LogosRichTextEditorUtility", "public int getCursorCapsMode(int reqModes " + reqModes + ")");

		int currentInsertPosition = getCurrentInsertPosition(editor);

		// Up to ten characters before the cursor are taken: at position 4 the range is 0 to 14,
		// and at position 25 it is 15 to 35.
		int numCharsPrecedingCursor = Math.min(currentInsertPosition, 10);
		int numCharsFollowingCursor = 10;

		int beginIndex = currentInsertPosition - numCharsPrecedingCursor;
		int endIndex = currentInsertPosition + numCharsFollowingCursor;

		CharSequence substring = editor.getPlainTextFromRange(beginIndex, endIndex);

		// If the fetched text is shorter than expected the offset is pulled back to its length
		// so getCapsMode stays within the text.
		if (!StringUtility.isNullOrEmpty(substring) && numCharsPrecedingCursor > substring.length())
		{
			numCharsPrecedingCursor = substring.length();
		}

		// The offset marks the cursor inside the window rather than in the whole document.
		int capsMode = TextUtils.getCapsMode(substring, numCharsPrecedingCursor, reqModes);
		Log.w("LogosRichTextEditorUtility", "CursorCapsMode for substring \"" + substring + "\", with offset " + numCharsPrecedingCursor + " = " + capsMode);

		return capsMode;
	}

	public static int getCurrentInsertPosition(LogosEditorDisplay editor)
	{
		int[] selectionIndices = editor.getSelection();
		// A selection start of -1 is treated as offset 0.
		return (selectionIndices[0] == -1 ? 0 : selectionIndices[0]);
	}

	private LogosRichTextEditorUtility() {}
}
