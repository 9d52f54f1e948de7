/*
 * Adapts the InputConnection calls of an input method to a LogosEditorDisplay. Cursor queries read
 * the editor's two-element selection array, in which -1 marks no position, and fetch plain text
 * for offset ranges. Text, composing, deletion, selection and key calls are forwarded to editor
 * methods, while several other calls only log and return a fixed value. Extracted-text requests
 * made with the monitor flag are kept by token, so getExtractedTextForRequests can rebuild the
 * full text and selection for each of them after edits.
 */
package com.solvolio.commonlogos.view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.google.common.collect.Maps;
import com.solvolio.digitallibrary.LogosEditorDisplay;

import java.util.Map;

public final class LogosInputConnection implements InputConnection
{
    private final LogosEditorDisplay m_editor;

    /**
     * Monitored extracted-text requests keyed by their token; a later request with the same token
     * replaces the earlier one.
     */
    private Map<Integer, ExtractedTextRequest> extractedTextRequests = Maps.newHashMap();

    public LogosInputConnection(LogosEditorDisplay editor)
    {
        m_editor = editor;

        Log.w("LogosInputConnection", "public LogosInputConnection(LogosEditorDisplay editor " + editor.hashCode() + ")");
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode)
    {
        Log.w("LogosInputConnection", "public boolean requestCursorUpdates(int cursorUpdateMode " + cursorUpdateMode + ")");
        // Cursor update requests are declined by returning false.
        return false;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags)
    {
        Log.w("LogosInputConnection", "public CharSequence getTextBeforeCursor(int n " + n + ", int flags " + flags + ") ");
        int[] selectionIndices = m_editor.getSelection();

        int selectionStart;
        // A start of -1 is treated as offset 0, so the result is empty.
        if (selectionIndices[0] == -1)
        {
            selectionStart = 0;
        }
        else
        {
            selectionStart = selectionIndices[0];
        }
        // The window is clamped at 0; with the cursor at 3 and n 10 the range is 0 to 3.
        int textStart = Math.max(0, selectionStart - n);

        String text;
        // When the cursor is at 0 or n is 0 the editor is not queried.
        if (selectionStart - textStart == 0)
        {
            text = "";
        }
        else
        {
            text = m_editor.getPlainTextFromRange(textStart, selectionStart);
        }

        Log.w("LogosInputConnection", "getTextBeforeCursor" + " \"" + text + "\"");

        return text;
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags)
    {
        Log.w("LogosInputConnection", "public CharSequence getTextAfterCursor(int n " + n + ", int flags " + flags + ") ");
        int[] selectionIndices = m_editor.getSelection();

        int selectionEnd;
        // An end of -1 is treated as offset 0.
        if (selectionIndices[1] == -1)
        {
            selectionEnd = 0;
        }
        else
        {
            selectionEnd = selectionIndices[1];
        }
        // With the selection end at 5 and n 3 the range requested is 5 to 8.
        int textEnd = selectionEnd + n;

        String text;
        if (textEnd - selectionEnd == 0)
        {
            text = "";
        }
        else
        {
            text = m_editor.getPlainTextFromRange(selectionEnd, textEnd);
        }

        Log.w("LogosInputConnection", "getTextAfterCursor" + " \"" + text + "\"");

        return text;
    }

    @Override
    public CharSequence getSelectedText(int flags)
    {
        Log.w("LogosInputConnection", "public CharSequence getSelectedText(int flags " + flags + ")");

        int[] selectionIndices = m_editor.getSelection();
        String selectedText = null;
        // Null is returned when the selection start is -1, otherwise the text between start and
        // end.
        if (selectionIndices[0] != -1)
        {
            selectedText = m_editor.getPlainTextFromRange(selectionIndices[0], selectionIndices[1]);
        }
        return selectedText;
    }

    @Override
    public int getCursorCapsMode(int reqModes)
    {
        Log.w("LogosInputConnection", "public int getCursorCapsMode(int reqModes " + reqModes + ")");
        return LogosRichTextEditorUtility.getCursorCapsMode(m_editor, reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
    {
        Log.w("LogosInputConnection", "public ExtractedText getExtractedText(ExtractedTextRequest request " + request + ", int flags " + flags + ")");

        // With the monitor flag the request is registered; without it any registration under that
        // token is dropped, so a one-off query ends monitoring for that token.
        if ((flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) > 0)
        {
            extractedTextRequests.put(request.token, request);
        }
        else
        {
            extractedTextRequests.remove(request.token);
        }

        // The current text is returned in both cases.
        ExtractedText extractedText = getExtractedTextForRequest(request);

        return extractedText;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength)
    {
        Log.w("LogosInputConnection", "public boolean deleteSurroundingText(int leftLength " + leftLength + ", int rightLength " + rightLength + ")");

        // The editor performs the deletion and true is reported regardless of the outcome.
        m_editor.deleteSurroundingText(leftLength, rightLength);
        return true;
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength)
    {
        Log.w("LogosInputConnection", "public boolean deleteSurroundingTextInCodePoints(int beforeLength " + beforeLength + ", int afterLength " + afterLength + ") -- NOT IMPLEMENTED");
        return false;
    }

    @Override
    public boolean setComposingText(final CharSequence text, int newCursorPosition)
    {
        Log.w("LogosInputConnection", "public boolean setComposingText(CharSequence text \"" + text + "\", int newCursorPosition " + newCursorPosition + ")");

        // Composing text reaches the same editor method as commitText, differing only in passing
        // true as the third argument.
        m_editor.commitText(text.toString(), newCursorPosition, true);
        return true;
    }

    @Override
    public boolean setComposingRegion(int start, int end)
    {
        Log.w("LogosInputConnection", "public boolean setComposingRegion(int start " + start + ", int end " + end + ")");
        // The region offsets are passed through unchanged.
        m_editor.setComposingText(start, end);
        return true;
    }

    @Override
    public boolean finishComposingText()
    {
        Log.w("LogosInputConnection", "public boolean finishComposingText()");
        m_editor.finishComposingText();
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text)
    {
        Log.e("LogosInputConnection", "public boolean commitCompletion(CompletionInfo text)");
        return true;
    }

    @Override
    public boolean setSelection(int start, int end)
    {
        Log.w("LogosInputConnection", "public boolean setSelection(int start, int end)");
        // Both start and end must be at least 0 for the selection to change, though true is still
        // returned.
        if (start >= 0 && end >= 0)
        {    // Selections with a negative start or end are ignored.
            m_editor.setSelection(Math.max(0, start), end);
        }
        return true;
    }

    @Override
    public boolean performEditorAction(int editorAction)
    {
        Log.w("LogosInputConnection", "public boolean performEditorAction(int editorAction " + editorAction + ")");

        // Only IME_ACTION_UNSPECIFIED inserts a paragraph; other actions change nothing but still
        // return true.
        if (editorAction == EditorInfo.IME_ACTION_UNSPECIFIED)
        {
            Log.w("LogosInputConnection", "Got ENTER");
            m_editor.insertParagraph();
        }

        return true;
    }

    @Override
    public boolean performContextMenuAction(int id)
    {
        Log.e("LogosInputConnection", "public boolean performContextMenuAction(int id)");
        return true;
    }

    @Override
    public boolean beginBatchEdit()
    {
        Log.w("LogosInputConnection", "public boolean beginBatchEdit()");
        // TODO: Support this. Not sure when it would be called, though - maybe when IME changes text with one command?
        return true;
    }

    @Override
    public boolean endBatchEdit()
    {
        Log.w("LogosInputConnection", "public boolean endBatchEdit()");
        // TODO: Support this. Not sure when it would be called, though - maybe when IME changes text with one command?
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event)
    {
        Log.w("LogosInputConnection", "public boolean sendKeyEvent(KeyEvent event " + event + ")");

        // Only key-down events act, so each key press is handled once and key-up events are
        // ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
            {
                Log.w("LogosInputConnection", "Got KEYCODE_DEL");

                // DEL is sent to the editor with true as its only argument.
                m_editor.backspaceOrForwardDelete(true);
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                Log.w("LogosInputConnection", "Got KEYCODE_ENTER");

                m_editor.insertParagraph();
            }
            else
            {
                // Other keys are mapped through the current meta state, so shift can change the
                // character; 0 means the key has no printable character.
                int unicodeChar = event.getUnicodeChar(event.getMetaState());
                if (unicodeChar != 0)
                {
                    // The cast keeps a single UTF-16 unit, which is committed with a cursor
                    // position of 1.
                    char charToInsert = (char)unicodeChar;
                    Log.w("LogosInputConnection", "Inserting unicode " + unicodeChar + "=\'" + charToInsert + "\'" );
                    m_editor.commitText(String.valueOf(charToInsert), 1, false);
                }
                else
                {
                    Log.w("LogosInputConnection", "Not inserting char -- getUnicodeChar(event.getMetaState()) returned 0");
                }
            }
        }

        return true;
    }

    @Override
    public boolean clearMetaKeyStates(int states)
    {
        Log.e("LogosInputConnection", "public boolean clearMetaKeyStates(int states)");
        return true;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo)
    {
        Log.e("LogosInputConnection", "public boolean commitCorrection(CorrectionInfo correctionInfo)");
        return true;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts)
    {
        // Rich content commits are refused by returning false.
        return false;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition)
    {
        Log.w("LogosInputConnection", "public boolean commitText(CharSequence text \"" + text + "\", int newCursorPosition " + newCursorPosition + ")");

        m_editor.commitText(text.toString(), newCursorPosition, false);
        return true;
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled)
    {
        Log.e("LogosInputConnection", "public boolean reportFullscreenMode(boolean enabled " + enabled + ")");
        return true;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data)
    {
        Log.e("LogosInputConnection", "public boolean performPrivateCommand(String action, Bundle data)");
        return true;
    }

    @Override
    public Handler getHandler()
    {
        // A null handler is returned.
        return null;
    }

    @Override
    public void closeConnection()
    {
        Log.w("LogosInputConnection", "public void closeConnection()");
    }

    /**
     * Builds a fresh map from token to the current extracted text for every monitored request.
     */
    public Map<Integer, ExtractedText> getExtractedTextForRequests()
    {
        Map<Integer, ExtractedText> extractedTextMonitorRequestsAndResults = Maps.newHashMap();
        for (ExtractedTextRequest request : extractedTextRequests.values())
        {
            extractedTextMonitorRequestsAndResults.put(request.token, getExtractedTextForRequest(request));
        }

        return extractedTextMonitorRequestsAndResults;
    }

    private ExtractedText getExtractedTextForRequest(ExtractedTextRequest request)
    {
        ExtractedText extractedText = new ExtractedText();
        // The whole content is sent from offset 0, and partial offsets of -1 mark it as a full
        // replacement rather than a changed range.
        extractedText.text = m_editor.getPlainTextFromRange(0, m_editor.getLogicalContentLength());
        extractedText.startOffset = 0;
        extractedText.partialStartOffset = -1;
        extractedText.partialEndOffset = -1;
        int[] selectionIndices = m_editor.getSelection();
        // The selection is copied as is, including -1 values.
        extractedText.selectionStart = selectionIndices[0];
        extractedText.selectionEnd = selectionIndices[1];
        extractedText.flags = 0;

        return extractedText;
    }
}
