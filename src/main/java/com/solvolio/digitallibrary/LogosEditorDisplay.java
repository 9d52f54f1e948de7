/*
 * Wraps a native rich-text editor, reached through m_nativePointer, and adapts it to Android
 * drawing, touch, scrolling and IME input. The constructor builds the native editor with an
 * AndroidSinaiClient and a reference detector, and close() frees it and sets the pointer to zero,
 * after which most public methods fail their checkState. The IME composing range lives only in the
 * Java fields m_composingStart and m_composingEnd, and the edit methods shift or drop it as
 * deletes, commits and replaces change the text. The scroll callbacks rebuild ScrollbarInfo
 * objects and run Runnable listeners, while the private fire methods send editor events to
 * EditorEventListeners and log any listener exception.
 */
package com.solvolio.digitallibrary;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.view.LogosInputConnection;
import com.solvolio.commonlogos.view.LogosRichTextEditorUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.lang.Math.max;

@UsedByNative
public final class LogosEditorDisplay implements Closeable, LogosDisplay
{
    private final static boolean DEBUG = false;
    private final static boolean LOG_DEBUG = false;
    private final static boolean LOG_DEBUG_DRAW = false;

    /**
     * Integer codes behind TouchReason, handed to nativeHandleTouch through
     * TouchReason.getValue().
     */
    private final static int INSIGNIFICANT = 0;
    private final static int MOUSE_DOWN_START = 1;
    private final static int MOUSE_DOWN_CONTINUE = 2;
    private final static int MOUSE_DOWN_CONTINUE_SELECTED_START = 3;
    private final static int MOUSE_DOWN_CONTINUE_SELECTED_END = 4;
    private final static int MOUSE_DOWN_END = 5;
    private final static int MOUSE_DOWN_GRAB_SELECTION_START_HANDLE = 6;
    private final static int MOUSE_DOWN_GRAB_SELECTION_END_HANDLE = 7;
    private final static int MOUSE_DOWN_CONTINUE_SELECTION_HANDLE = 8;
    private final static int RIGHT_CLICK = 9;
    private final static int RIGHT_CLICK_FAT_FINGER = 10;
    private final static int TRIPLE_CLICK = 11;
    private final static int DOUBLE_CLICK = 12;

    /**
     * Integer codes behind MoveCaretDirection, handed to nativeMoveCursor through
     * MoveCaretDirection.getValue().
     */
    private final static int BACKWARD_CHARACTER = 0;
    private final static int BACKWARD_WORD = 1;
    private final static int BACKWARD_LINE = 2;
    private final static int FORWARD_CHARACTER = 3;
    private final static int FORWARD_WORD = 4;
    private final static int FORWARD_LINE = 5;
    private final static int UP_LINE = 6;
    private final static int UP_PARAGRAPH = 7;
    private final static int UP_PAGE = 8;
    private final static int UP_START_OF_DOCUMENT = 9;
    private final static int DOWN_LINE = 10;
    private final static int DOWN_PARAGRAPH = 11;
    private final static int DOWN_PAGE = 12;
    private final static int DOWN_END_OF_DOCUMENT = 13;

    /**
     * Integer codes behind EStyleType, sent to nativeSetStyleValueWithModifier together with an
     * EContextualModifier code.
     */
    private static final int E_STYLE_TYPE_BOLD = 0;
    private static final int E_STYLE_TYPE_ITALIC = 1;
    private static final int E_STYLE_TYPE_SMALL_CAPS = 2;
    private static final int E_STYLE_TYPE_SUPERSCRIPT = 3;
    private static final int E_STYLE_TYPE_SUBSCRIPT = 4;
    private static final int E_STYLE_TYPE_UNDERLINE = 5;
    private static final int E_STYLE_TYPE_STRIKE_THROUGH = 6;
    private static final int E_STYLE_TYPE_OVERLINE = 7;
    private static final int E_STYLE_TYPE_FONT = 8;
    private static final int E_STYLE_TYPE_FONT_COLOR = 9;
    private static final int E_STYLE_TYPE_BACKGROUND_COLOR = 10;
    private static final int E_STYLE_TYPE_FONT_SIZE = 11;
    private static final int E_STYLE_TYPE_PARAGRAPH_ALIGNMENT = 12;
    private static final int E_STYLE_TYPE_PARAGRAPH_INDENT = 13;
    private static final int E_STYLE_TYPE_PARAGRAPH_LIST_STYLE = 14;

    /**
     * Integer codes behind EContextualModifier, the second argument of
     * nativeSetStyleValueWithModifier.
     */
    private static final int E_CONTEXTUAL_MODIFIER_CLEAR = 0;
    private static final int E_CONTEXTUAL_MODIFIER_TOGGLE = 1;
    private static final int E_CONTEXTUAL_MODIFIER_INCREMENT = 2;
    private static final int E_CONTEXTUAL_MODIFIER_DECREMENT = 3;

    /**
     * Integer codes behind EParagraphAlignment, passed to nativeSetParagraphAlignment.
     */
    private static final int E_PARAGRAPH_ALIGNMENT_LEFT = 0;
    private static final int E_PARAGRAPH_ALIGNMENT_RIGHT = 1;
    private static final int E_PARAGRAPH_ALIGNMENT_CENTER = 2;
    private static final int E_PARAGRAPH_ALIGNMENT_JUSTIFIED = 3;
    private static final int E_PARAGRAPH_ALIGNMENT_MIXED_SELECTION = 4;

    /**
     * Integer codes behind EParagraphListStyle, passed to nativeSetParagraphListStyle.
     */
    private static final int E_PARAGRAPH_LIST_STYLE_NONE = 0;
    private static final int E_PARAGRAPH_LIST_STYLE_BULLETED = 1;
    private static final int E_PARAGRAPH_LIST_STYLE_NUMBERED = 2;
    private static final int E_PARAGRAPH_LIST_STYLE_MIXED_SELECTION = 3;

    /**
     * Positions of the start and end offsets inside the two-element selection arrays that
     * nativeGetSelection fills and nativeSetSelection reads.
     */
    private static final int SELECTION_START_INDEX = 0;
    private static final int SELECTION_END_INDEX = 1;
    private static final int SCROLLBAR_HORIZONTAL_INDEX = 0;
    private static final int SCROLLBAR_VERTICAL_INDEX = 1;

    /**
     * Java-side composing range in logical offsets, with -1 in both fields meaning no composing
     * text; setComposingText and finishComposingText only change these fields and never call
     * native code.
     */
    private int m_composingStart = -1;
    private int m_composingEnd = -1;
    private ResourceDisplaySettings m_displaySettings;
    private final ResourceDisplaySettings.OnDigitalLibrarySettingChanged m_displaySettingsChangedListener;
    /**
     * Extra length added to the vertical scroll range reported by native code;
     * onVerticalScrollChanged uses it and onHorizontalScrollChanged does not.
     */
    private int m_overScroll = 0;
    /**
     * Set by fireContentChanged; once true, importOrReplaceAllRichText replaces the existing
     * content instead of importing into it.
     */
    private boolean m_hasContentChanged;

    /**
     * Guards close() so the native editor is freed once, even if close() is called repeatedly.
     */
    private AtomicBoolean m_closed = new AtomicBoolean(false);

    /**
     * Shared buffer that getSelection returns and setSelection overwrites, so an array a caller
     * got from getSelection changes on the next selection call.
     */
    private int[] m_selectionIndexes = {0, 0};

    // keeps track of the input connection associated with this view
    // for letting the IME know about text changes
    private LogosInputConnection m_inputConnection;

    /**
     * Handle to the native editor; zero after close(), which the checkState calls test before
     * touching native code.
     */
    private long m_nativePointer;
    private boolean m_isInitialized;

    /**
     * Reused output buffer for native cursor queries, holding x, y and line height in that order.
     */
    private int[] m_pointAndHeight = { 0, 0, 0 };

    private Set<EditorEventListener> m_eventListeners = Sets.newHashSet();
    private Set<Runnable> m_scrollbarInfoChangedListeners = Sets.newHashSet();

    private ScrollbarInfo m_horizontalScrollbarInfo = new ScrollbarInfo();
    private ScrollbarInfo m_verticalScrollbarInfo = new ScrollbarInfo();

    private AndroidSinaiClient m_sinaiClient;
    private AndroidSinaiEditorReferenceDetector m_referenceDetector;

    /**
     * Builds the native editor. If nativeInit or reference-detector registration throws
     * JniException, the initialization manager forgets its last initialized version before the
     * exception is rethrown. The settings are passed to nativeInit and supply the font face, but
     * their change events are only subscribed later, through setDisplaySettings.
     */
    public LogosEditorDisplay(ResourceDisplaySettings settings) {
        checkNotNull(settings);

        int deviceDensityDpi = LengthUtility.getDeviceDensityDpi();
        // The same device density is passed for both axes.
        m_sinaiClient = new AndroidSinaiClient(deviceDensityDpi, deviceDensityDpi,
                settings.getColorMap(),
                new ImageLoader(ApplicationUtility.getApplicationContext().getCacheDir()));
        m_referenceDetector = new AndroidSinaiEditorReferenceDetector();

        try {
            m_nativePointer = nativeInit(m_sinaiClient, settings);
            nativeRegisterReferenceDetector(m_nativePointer, m_referenceDetector);
        } catch (JniException e) {
            LogosServices.getInitializationManager(ApplicationUtility.getApplicationContext()).
                    clearLastInitializedVersion();
            throw e;
        }

        // Runs after nativeInit because setFont uses m_nativePointer without checking it.
        setFont(FontManager.getFontNameForStockFont(settings.getFontFace()));
        // Forwards each changed setting to native code; registered on a settings object only by
        // attachSettings.
        m_displaySettingsChangedListener = new ResourceDisplaySettings.OnDigitalLibrarySettingChanged() {

            @Override
            public void settingChanged(ResourceDisplaySettings.DigitalLibrarySettings setting) {
                refreshSetting(setting);
            }

        };

    }

    /**
     * NOTE: Only one InputConnection is kept at a time; creating a new one replaces the previous.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // These flags keep the IME from switching to fullscreen or an extract view and stop it
        // offering an enter action, so Enter reaches the editor as text input.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_UNSPECIFIED | EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        // Declares plain multi-line text with sentence capitalization to the IME.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        m_inputConnection = new LogosInputConnection(this);
        return m_inputConnection;
    }

    /**
     * Registers a listener for the fire methods and asks native code to send event notifications.
     */
    public void addEditorListener(EditorEventListener newListener) {
        m_eventListeners.add(newListener);

        // Only enable C++ event notifications if we have listeners.
        if (m_eventListeners.size() > 0) {
            nativeAddEventListener(m_nativePointer);
        }
    }

    /**
     * Removes a listener; once the set is empty the native notifications are switched off again.
     */
    public void removeEditorListener(EditorEventListener removedListener) {
        m_eventListeners.remove(removedListener);

        // If this is the last removal, we no longer need the native notifications
        if (m_eventListeners.size() == 0) {
            nativeRemoveEventListener(m_nativePointer);
        }
    }

    /**
     * These Runnables run from onScrollChanged after either scrollbar's info is rebuilt.
     */
    public void addScrollbarInfoChangedListener(Runnable listener) {
        m_scrollbarInfoChangedListeners.add(listener);
    }

    public void removeScrollbarInfoChangedListener(Runnable listener) {
        m_scrollbarInfoChangedListeners.remove(listener);
    }

    @Override
    public void close() {
        // getAndSet() ensures the cleanup below runs only once
        if (m_closed.getAndSet(true)) {
            return;
        }

        // A first close() on an editor whose pointer is already zero fails here, after m_closed
        // was set, so a later close() returns early.
        checkState(m_nativePointer != 0);

        // Iterate over a copy, since removeEditorListener modifies the set
        for(EditorEventListener el : new ArrayList<>(m_eventListeners)) {
            removeEditorListener(el);
        }

        // Unhooks the settings listener so the settings object no longer calls refreshSetting on a
        // freed editor.
        detachSettings();

        // Detector unregistration and nativeFree need the live pointer, so the pointer is zeroed
        // only after both.
        nativeUnregisterReferenceDetector(m_nativePointer, m_referenceDetector);
        nativeFree(m_nativePointer);
        m_nativePointer = 0;
    }

    /**
     * Caches a true answer from native code; while the editor is not yet initialized, every call
     * asks native code again.
     */
    @Override
    public boolean isInitialized() {
        if (!m_isInitialized) {
            m_isInitialized = nativeGetIsInitialized(m_nativePointer);
        }
        return m_isInitialized;
    }

    @Override
    public boolean isMeasureSupported() {
        return true;
    }

    @Override
    public boolean setDisplaySize(int displayWidth, int displayHeight) {

        // The pointer check throws IllegalStateException, while the size checks below throw
        // IllegalArgumentException for a width or height of zero or less.
        checkState(m_nativePointer != 0);
        // Check these inputs early so the native code never receives a bad size
        checkArgument(displayWidth > 0);
        checkArgument(displayHeight > 0);
        return nativeSetDisplaySize(m_nativePointer, displayWidth, displayHeight);
    }

    @Override
    public void measureText(int suggestedWidth, int[] measuredRect) {
        checkState(m_nativePointer != 0);

        nativeMeasureText(m_nativePointer, suggestedWidth, measuredRect);
    }

    public void draw(Canvas c) {
        checkState(m_nativePointer != 0);

        // Gives the client's renderer this canvas before native drawing starts.
        m_sinaiClient.getRenderer().setCanvas(c, WorkState.NONE);

        nativeDraw(m_nativePointer);
    }

    /**
     * Returns the native length minus one, floored at 0, so an empty editor reports 0 and callers
     * never see a negative length.
     */
    public int getLogicalContentLength() {
        checkState(m_nativePointer != 0);

        int length = nativeGetContentLength(m_nativePointer);
        // Even an editor with no text has 1 character in it. Hide this character from callers
        // of this API
        return Math.max(0, length - 1);
    }

    /**
     * Chooses between a plain import and a full replace based on whether any content change was
     * ever reported. A null or whitespace-only string imports nothing on either path, but the
     * replace path still clears the existing content first.
     */
    public void importOrReplaceAllRichText(String richText) {
        if (!m_hasContentChanged) {
            importRichText(richText);
        } else {
            replaceAllRichText(richText);
        }
    }

    /**
     * Returns XML AST describing the entire content
     */
    public String exportRichText() {
        checkState(m_nativePointer != 0);
        return nativeExportRichText(m_nativePointer);
    }

    /**
     * Inserts a new blank paragraph at the cursor
     */
    public void insertParagraph() {
        // The composing range is dropped before the paragraph break, since inserting one would
        // move text under the Java-tracked offsets.
        checkState(m_nativePointer != 0);
        finishComposingText();

        nativeInsertParagraph(m_nativePointer);
    }

    /**
     * @param backspace True for backspace, false for forward delete
     */
    public void backspaceOrForwardDelete(boolean backspace) {
        // Deletes through native code, then tries to predict how the composing range moved.
        // Selection and length are read before the delete only when a composing range exists,
        // because only then are they used.
        checkState(m_nativePointer != 0);

        // Save the selection and length in case we need to update our composing text spans
        int[] selection = (m_composingStart == -1) ? null : getSelection();
        // The values are copied into locals because getSelection returns a shared array that the
        // later call overwrites.
        int oldSelectionStart = selection == null ? 0 : selection[SELECTION_START_INDEX];
        int oldSelectionEnd = selection == null ? 0 : selection[SELECTION_END_INDEX];
        int oldContentLength = selection == null ? 0 : getLogicalContentLength();

        // Let the native editor perform the deletion
        nativeDeleteText(m_nativePointer, backspace);

        // Update our composing text spans if we had them before the deletion
        if (m_composingStart != -1) {
            // Start from the current bounds; each branch below either shifts them or drops the
            // range with finishComposingText.
            int newComposingStart = m_composingStart;
            int newComposingEnd = m_composingEnd;

            selection = getSelection();
            // Each difference is old minus new, so a positive value means the offset or length
            // went down.
            int selectionStartDiff = oldSelectionStart - selection[SELECTION_START_INDEX];
            int selectionEndDiff = oldSelectionEnd - selection[SELECTION_END_INDEX];
            int contentLengthDiff = oldContentLength - getLogicalContentLength();

            // If there is no selection, this was made by a forward delete
            if (!backspace && oldSelectionStart == oldSelectionEnd) {
                // If the content length or selection indices changed unexpectedly, then we can't
                // adjust the composing interval, so get rid of it
                if (contentLengthDiff != 1 || selectionStartDiff != 0 || selectionEndDiff != 0) {
                    // When nothing was removed the range stays; any other unexpected change drops
                    // it.
                    if (contentLengthDiff != 0) {
                        finishComposingText();
                    }
                } else if (oldSelectionStart < m_composingEnd) {
                    newComposingEnd = m_composingEnd - 1;
                    if (oldSelectionStart < m_composingStart) {
                        newComposingStart = m_composingStart - 1;
                    }
                }
            }
            // If there WAS a selection, the whole selection was deleted
            else if (!backspace || oldSelectionStart != oldSelectionEnd) {
                // Example: composing [5,10] and selection [3,7] of length 4; after a normal delete
                // the end becomes max(3, 10-4) = 6 and the start max(3, 5-4) = 3, giving [3,6],
                // where the surviving composing characters now sit.
                int selectionLength = oldSelectionEnd - oldSelectionStart;
                // If the content length and selection indices changed by the selection length, then
                // the same selection range was deleted. The start and end of the composing
                // interval will be adjusted based on where the selection was WRT the interval.
                if(contentLengthDiff == selectionLength &&
                        selectionStartDiff == 0 &&
                        selectionEndDiff == selectionLength){
                    if (oldSelectionStart < m_composingEnd) {
                        newComposingEnd = max(
                                oldSelectionStart,
                                m_composingEnd - contentLengthDiff);
                        if (oldSelectionStart < m_composingStart) {
                            newComposingStart = max(
                                    oldSelectionStart,
                                    m_composingStart - contentLengthDiff);
                        }
                    }
                }
                // Else this is tough/impossible to anticipate, so clear the composing intervals
                else if (contentLengthDiff != 0) {
                    finishComposingText();
                }
            }
            else if (contentLengthDiff != 1 || selectionStartDiff != 1 || selectionEndDiff != 1) {
                if (contentLengthDiff != 0) {
                    finishComposingText();
                }
            }
            else if (oldSelectionStart <= m_composingEnd) {
                newComposingEnd = m_composingEnd - 1;
                if (oldSelectionStart <= m_composingStart) {
                    newComposingStart = m_composingStart - 1;
                }
            }

            // setComposingText is called only when a bound actually moved. If finishComposingText
            // already ran above, the fields are -1 and the interval stays
            // dropped.
            if (m_composingStart != -1 &&
                    (newComposingStart != m_composingStart || newComposingEnd != m_composingEnd)) {
                setComposingText(newComposingStart, newComposingEnd);
            }
        }
    }

    /**
     * Despite the name, does not work exactly like the standard InputConnection.deleteSurroundingText
     * If text is composing, erase will shift to the start of the composing text and all indexes
     * will be offset by this shift.
     */
    public void deleteSurroundingText(int leftLength, int rightLength) {
        // Example: selection [10,10], composing [7,10], leftLength 2 and rightLength 3 set
        // deleteBefore 7 and deleteAfter 10, delete 5 to 7, shift composing to [5,8], then delete
        // 8 to 11.
        int[] indices = getSelection();
        int erased = 0;
        // Negative selection offsets are clamped to 0.
        int deleteBefore = Math.max(0, indices[SELECTION_START_INDEX]);
        int deleteAfter = Math.max(0, indices[SELECTION_END_INDEX]);
        // Widen the range to the composing text if it extends beyond the selection
        if(m_composingStart != -1 && m_composingStart < deleteBefore) {
            deleteBefore = m_composingStart;
        }
        if(m_composingStart != -1 && m_composingEnd > deleteAfter) {
            deleteAfter = m_composingEnd;
        }

        if(leftLength > 0) {
            // Start of deletion position for before operation
            int beforePosition = Math.max(0, deleteBefore - leftLength);
            deleteText(beforePosition, deleteBefore);
            // erased can be less than leftLength when clamping occurred.
            erased = deleteBefore - beforePosition;
            // Shift composing text position backwards, we've erased content before it
            if(beforePosition < m_composingStart) {
                setComposingText(m_composingStart - erased, m_composingEnd - erased);
            }
        }

        if(rightLength > 0) {
            // The end index has shifted back by the amount erased before it
            int afterStart = deleteAfter - erased;
            deleteText(afterStart, rightLength + afterStart);
        }
    }

    /**
     * Inserts a string at the cursor, or replaces the current composing text with the given string
     */
    public void commitText(String textString, int newCursorPosition, boolean setComposing) {
        // Stays -1 only until one of the branches below sets it; both do.
        int insertLoc = -1;

        // The insert position decides whether this commit updates the existing composing text or
        // starts new text.
        int newCursorIndex = LogosRichTextEditorUtility.getCurrentInsertPosition(this);

        // The composing range counts only while the insert position lies inside it, endpoints
        // included; otherwise the old composing text is removed and new text is inserted.
        boolean hasComposingRange =
            (m_composingStart != -1 && m_composingStart <= newCursorIndex &&
                m_composingEnd >= newCursorIndex);

        if(hasComposingRange) {
            insertLoc = m_composingStart;
            String currentComposingText = getPlainTextFromRange(m_composingStart, m_composingEnd);
            // Assume single selection is an update to currentComposing text
            if(currentComposingText.equals(textString)) {
                // Result is same text, no operational changes needed
                if(!setComposing) {
                    finishComposingText();
                }
            }
            else {
                // Growing text keeps the existing prefix and appends only the new tail. Example:
                // composing "hel" at [4,7] and text "hello" put the caret at 7 and insert "lo".
                if(textString.startsWith(currentComposingText)) {
                    setSelection(m_composingEnd, m_composingEnd);
                    insertText(textString.substring(currentComposingText.length()));
                }
                else if(currentComposingText.startsWith(textString)){
                    // Shrinking text deletes only the excess tail. Example: composing "hello" at
                    // [4,9] and text "hel" give 9 - (5 - 3) = 7, so 7 to 9 is deleted.
                    int beginDeleteIndex = m_composingEnd-
                        (currentComposingText.length() - textString.length());
                    deleteText(beginDeleteIndex, m_composingEnd);
                }
                else {
                    // Otherwise the whole composing range is selected and overwritten by the new
                    // text.
                    setSelection(m_composingStart, m_composingEnd);
                    insertText(textString);
                }
                if(setComposing) {
                    // The new composing range covers exactly the committed text from its original
                    // start.
                    setComposingText(insertLoc, insertLoc + textString.length());
                }
                else {
                    finishComposingText();
                }
            }
        }
        else {
            // Removes any stale composing text from the content before inserting, which can move
            // the insert position, so it is read again below.
            clearComposingText();
            insertLoc = LogosRichTextEditorUtility.getCurrentInsertPosition(this);
            insertText(textString);

            if(setComposing) {
                setComposingText(insertLoc, insertLoc + textString.length());
            }
        }

        // The caret is placed last, after the composing bookkeeping above, using IME-style
        // relative positioning.
        int cursorPosition = getNewCursorPositionAfterInsertion(
            textString.length(),
            insertLoc,
            newCursorPosition);
        setSelection(cursorPosition, cursorPosition);
    }

    public void pasteRichText(String richTextString) {
        checkState(m_nativePointer != 0);

        // Pasted content replaces text at the selection, so the composing range is dropped first.
        finishComposingText();

        nativePasteRichText(m_nativePointer, richTextString);
    }

    /**
     * Native code returns the rich text for the half-open range from start up to endExclusive.
     */
    public String getRichTextFromRange(int start, int endExclusive) {
        checkState(m_nativePointer != 0);

        return nativeGetRichTextFromRange(m_nativePointer, start, endExclusive);
    }

    /**
     * Gets logical characters from the editor.
     */
    public String getPlainTextFromRange(int start, int endExclusive) {
        checkState(m_nativePointer != 0);
        // Offsets are logical character indexes, the same ones getSelection reports.
        return nativeSubSequence(m_nativePointer, start, endExclusive);
    }

    public String getSelectedPlainText()
    {
        checkState(m_nativePointer != 0);
        int[] selectionBounds = getSelection();
        // An empty selection yields the text of an empty range.
        return getPlainTextFromRange(selectionBounds[SELECTION_START_INDEX],
            selectionBounds[SELECTION_END_INDEX]);
    }

    public String getSelectedRichText()
    {
        checkState(m_nativePointer != 0);
        int[] selection = getSelection();
        return getRichTextFromRange(selection[SELECTION_START_INDEX], selection[SELECTION_END_INDEX]);
    }

    /**
     * Returns null until onCreateInputConnection has created an input connection.
     */
    public Map<Integer, ExtractedText> getExtractedTextForRequests() {
        if (m_inputConnection != null) {
            return m_inputConnection.getExtractedTextForRequests();
        }
        return null;
    }

    /**
     * Selects all of the text in the content
     */
    public void selectAll() {
        checkState(m_nativePointer != 0);

        nativeSelectAll(m_nativePointer);
    }

    /**
     * Returns the end index of the current selection, indexed according to logical characters.
     */
    public int getCursorIndex() {
        checkState(m_nativePointer != 0);
        // For a collapsed selection this is the caret offset.
        return getSelection()[SELECTION_END_INDEX];
    }

    /**
     * Gets cursor rect for visual display.
     */
    public void getCursorRect(Rect returnedRect) {
        checkState(m_nativePointer != 0);
        // Native code fills the shared buffer; the rect has zero width and spans from the cursor
        // top down by the line height.
        nativeGetPointAndHeightForCursor(m_nativePointer, m_pointAndHeight);
        returnedRect.set(m_pointAndHeight[0],
                    m_pointAndHeight[1],
                    m_pointAndHeight[0],
                    m_pointAndHeight[1]+m_pointAndHeight[2]);
    }

    /**
     * Gets the visual location on the cursor for the given offset
     */
    public void getRectForOffset(int offset, Rect returnedRect) {
        checkState(m_nativePointer != 0);
        // Same zero-width rect layout as getCursorRect, for an arbitrary logical offset.
        nativeGetPointAndHeightForOffset(m_nativePointer, offset, m_pointAndHeight);
        returnedRect.set(m_pointAndHeight[0],
                m_pointAndHeight[1],
                m_pointAndHeight[0],
                m_pointAndHeight[1]+m_pointAndHeight[2]);
    }

    /**
     * Returns the object current at this moment; onHorizontalScrollChanged replaces it with a new
     * one, so a held reference can go out of date.
     */
    public ScrollbarInfo getHorizontalScrollbarInfo() {
        checkState(m_nativePointer != 0);
        return m_horizontalScrollbarInfo;
    }

    public ScrollbarInfo getVerticalScrollbarInfo() {
        checkState(m_nativePointer != 0);
        return m_verticalScrollbarInfo;
    }

    public boolean scrollToKeepCursorOnScreen() {
        checkState(m_nativePointer != 0);
        return nativeScrollToKeepCursorOnScreen(m_nativePointer);
    }

    public boolean setVerticalScrollPosition(float position) {
        checkState(m_nativePointer != 0);
        // The cached position is updated only when native code accepts the new scroll position.
        if (nativeSetVerticalScrollPosition(m_nativePointer, position)) {
            m_verticalScrollbarInfo.setPosition(position);
            return true;
        }

        return false;
    }

    public boolean setHorizontalScrollPosition(float position) {
        checkState(m_nativePointer != 0);
        if (nativeSetHorizontalScrollPosition(m_nativePointer, position)) {
            m_horizontalScrollbarInfo.setPosition(position);
            return true;
        }

        return false;
    }

    /**
     * Returns the shared selection buffer, not a copy; copy the values before any call that may
     * read or set the selection again.
     */
    public int[] getSelection() {
        checkState(m_nativePointer != 0);
        nativeGetSelection(m_nativePointer, m_selectionIndexes);
        return m_selectionIndexes;
    }

    public Rect[] getSelectionRects() {
        checkState(m_nativePointer != 0);
        return nativeGetSelectionRectangles(m_nativePointer);
    }

    public boolean hasSelection() {
        checkState(m_nativePointer != 0);
        int[] selection = getSelection();
        return selection[SELECTION_START_INDEX] != selection[SELECTION_END_INDEX];
    }

    /**
     * If something is selected, this collapses the selection to its end index
     */
    public void clearSelection() {
        // Collapses to the end offset, matching getCursorIndex.
        checkState(m_nativePointer != 0);
        int[] selection = getSelection();
        if(selection[SELECTION_START_INDEX] != selection[SELECTION_END_INDEX]) {
            setSelection(selection[SELECTION_END_INDEX],
                selection[SELECTION_END_INDEX]);
        }
    }

    /**
     * Sets the selection within the entire content. Indexes are logical indexes.
     * NOTE: If start and end are equivalent, then this call is equivalent to setting the cursor
     */
    public void setSelection(int start, int end) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "Setting selection, start " + start + ", end " + end);

        // Writing into the shared buffer also changes any array previously returned by
        // getSelection.
        m_selectionIndexes[SELECTION_START_INDEX] = start;
        m_selectionIndexes[SELECTION_END_INDEX] = end;
        nativeSetSelection(m_nativePointer, m_selectionIndexes);
    }

    public void handleTouch(int x, int y, TouchReason reason) {
        checkState(m_nativePointer != 0);
        nativeHandleTouch(m_nativePointer, x, y, reason.getValue());
    }

    public void moveCursor(boolean isSelecting, MoveCaretDirection direction) {
        checkState(m_nativePointer != 0);
        nativeMoveCursor(m_nativePointer, isSelecting, direction.getValue());
    }

    public void selectTextBetweenPoints(Point start, Point end) {
        checkState(m_nativePointer != 0);
        // false is passed for selectByParagraph, so this never selects whole paragraphs.
        nativeSelectTextBetweenPoints(m_nativePointer, start.x, start.y, end.x, end.y, false);
    }

    /**
     * Only records the range in Java; the text itself is not changed or restyled here.
     */
    public void setComposingText(int composingStart, int composingEnd) {
        checkState(m_nativePointer != 0);
        m_composingStart = composingStart;
        m_composingEnd = composingEnd;
        Log.d("LogosEditorDisplay",
            "Set composing text, start " + m_composingStart + ", end " + m_composingEnd);
    }

    /**
     * Forgets the composing range while keeping its text in the content, unlike
     * clearComposingText.
     */
    public void finishComposingText() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay",
            "Finishing composing text, start " + m_composingStart + ", end " + m_composingEnd);
        m_composingStart = -1;
        m_composingEnd = -1;
    }

    public int getComposingStart() {
        checkState(m_nativePointer != 0);
        return m_composingStart;
    }

    public int getComposingEnd() {
        checkState(m_nativePointer != 0);
        return m_composingEnd;
    }

    /**
     * Deletes the composing text from the content and then forgets the range; with no range it
     * does nothing.
     */
    public void clearComposingText() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay",
            "Clearing composing text, start " + m_composingStart + ", end " + m_composingEnd);
        if(m_composingStart != -1) {
            deleteText(m_composingStart, m_composingEnd);
            m_composingStart = -1;
            m_composingEnd = -1;
        }
    }

    public boolean canUndo() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "canUndo()");
        return nativeCanUndo(m_nativePointer);
    }

    public void undo() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "undo()");
        // The composing range is dropped only when an undo will actually run, because undo can
        // change the text under the tracked offsets.
        if (canUndo()) {
            finishComposingText();
            nativeUndo(m_nativePointer);
        }
    }

    public boolean canRedo() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "canRedo()");
        return nativeCanRedo(m_nativePointer);
    }

    public void redo() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "redo()");
        // Same as undo: the composing range is dropped only before a redo that will run.
        if (canRedo()) {
            finishComposingText();
            nativeRedo(m_nativePointer);
        }
    }

    public SinaiEditorStyleSpecification getStyles() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "getStyles()");
        return nativeGetStyles(m_nativePointer);
    }

    public void setStyleValue(EStyleType styleType, EContextualModifier modifier) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setStyleValue(" +
            "EStyleType styleType " + styleType + ", " +
            "EContextualModifier modifier " + modifier + ")");
        // Each enum is reduced to its integer code before crossing into native code.
        nativeSetStyleValueWithModifier(m_nativePointer, styleType.getValue(), modifier.getValue());
    }

    public void setFont(String fontName) {
        Log.d("LogosEditorDisplay", "setFont(" +
                "String font " + fontName + ")");
        // This method skips the pointer check, because the constructor also calls it.
        nativeSetFont(m_nativePointer, fontName);
    }

    public void setFontSize(int size) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setFontSize(" +
            "int value " + size + ")");
        nativeSetFontSize(m_nativePointer, size);
    }

    public void setFontColor(int color) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setFontColor(" +
            "int value " + color + ")");
        nativeSetFontColor(m_nativePointer, color);
    }

    public void setBackgroundColor(int color) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setBackgroundColor(" +
            "int value " + color + ")");
        nativeSetBackgroundColor(m_nativePointer, color);
    }

    public void setParagraphListStyle(EParagraphListStyle style) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setParagraphListStyle(" +
            "EParagraphListStyle value " + style + ")");
        nativeSetParagraphListStyle(m_nativePointer, style.getValue());
    }

    public void setParagraphAlignment(EParagraphAlignment alignment) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "setParagraphAlignment(" +
            "EParagraphAlignment value " + alignment + ")");
        nativeSetParagraphAlignment(m_nativePointer, alignment.getValue());
    }

    /**
     * Both strings are passed unchanged to native code, which decides whether to apply links to
     * existing text or add new text.
     */
    public void applyOrAddRichTextXmlLinks(String xml, String surfaceText) {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "applyOrAddRichTextXmlLinks(" +
            "String link " + xml + ", " +
            "surfaceText " + surfaceText + ")");
        nativeApplyOrAddRichTextXmlLinks(m_nativePointer, xml, surfaceText);
    }

    public String getRichTextXmlLinks() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "getRichTextXmlLinks()");
        return nativeGetRichTextXmlLinks(m_nativePointer);
    }

    public String getRichTextXmlForLinksUnderLastTouch() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "getRichTextXmlForLinksUnderLastTouch()");
        return nativeGetRichTextXmlForLinksUnderLastTouch(m_nativePointer);
    }

    public void clearRichTextXmlLinks() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "clearRichTextXmlLinks()");
        nativeClearRichTextXmlLinks(m_nativePointer);
    }

    public void clearFormatting() {
        checkState(m_nativePointer != 0);
        Log.d("LogosEditorDisplay", "clearFormatting()");
        nativeClearFormatting(m_nativePointer);
    }

    /**
     * Integer codes reach native code through getValue(), which the enclosing class can call even
     * though it is private.
     */
    public enum EContextualModifier {
        EContextualModifier_Clear(E_CONTEXTUAL_MODIFIER_CLEAR),
        EContextualModifier_Toggle(E_CONTEXTUAL_MODIFIER_TOGGLE),
        EContextualModifier_Increment(E_CONTEXTUAL_MODIFIER_INCREMENT),
        EContextualModifier_Decrement(E_CONTEXTUAL_MODIFIER_DECREMENT);

        private final int value;

        EContextualModifier(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Mirrors E_PARAGRAPH_ALIGNMENT_*; MixedSelection uses the same code space as the real
     * alignments.
     */
    public enum EParagraphAlignment {
        EParagraphAlignment_Left(E_PARAGRAPH_ALIGNMENT_LEFT),
        EParagraphAlignment_Right(E_PARAGRAPH_ALIGNMENT_RIGHT),
        EParagraphAlignment_Center(E_PARAGRAPH_ALIGNMENT_CENTER),
        EParagraphAlignment_Justified(E_PARAGRAPH_ALIGNMENT_JUSTIFIED),
        EParagraphAlignment_MixedSelection(E_PARAGRAPH_ALIGNMENT_MIXED_SELECTION);

        private final int value;

        EParagraphAlignment(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Mirrors E_PARAGRAPH_LIST_STYLE_*, used by setParagraphListStyle.
     */
    public enum EParagraphListStyle {
        EParagraphListStyle_None(E_PARAGRAPH_LIST_STYLE_NONE),
        EParagraphListStyle_Bulleted(E_PARAGRAPH_LIST_STYLE_BULLETED),
        EParagraphListStyle_Numbered(E_PARAGRAPH_LIST_STYLE_NUMBERED),
        EParagraphListStyle_MixedSelection(E_PARAGRAPH_LIST_STYLE_MIXED_SELECTION);

        private final int value;

        EParagraphListStyle(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Mirrors E_STYLE_TYPE_*, used by setStyleValue.
     */
    public enum EStyleType {
        EStyleType_Bold(E_STYLE_TYPE_BOLD),
        EStyleType_Italic(E_STYLE_TYPE_ITALIC),
        EStyleType_SmallCaps(E_STYLE_TYPE_SMALL_CAPS),
        EStyleType_Superscript(E_STYLE_TYPE_SUPERSCRIPT),
        EStyleType_Subscript(E_STYLE_TYPE_SUBSCRIPT),
        EStyleType_Underline(E_STYLE_TYPE_UNDERLINE),
        EStyleType_StrikeThrough(E_STYLE_TYPE_STRIKE_THROUGH),
        EStyleType_Overline(E_STYLE_TYPE_OVERLINE),
        EStyleType_Font(E_STYLE_TYPE_FONT),
        EStyleType_FontColor(E_STYLE_TYPE_FONT_COLOR),
        EStyleType_BackgroundColor(E_STYLE_TYPE_BACKGROUND_COLOR),
        EStyleType_FontSize(E_STYLE_TYPE_FONT_SIZE),
        EStyleType_ParagraphAlignment(E_STYLE_TYPE_PARAGRAPH_ALIGNMENT),
        EStyleType_ParagraphIndent(E_STYLE_TYPE_PARAGRAPH_INDENT),
        EStyleType_ParagraphListStyle(E_STYLE_TYPE_PARAGRAPH_LIST_STYLE);

        private final int value;

        EStyleType(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * The integer values of this enum must match the touch reason values used by the native code.
     */
    public enum TouchReason {
        Insignificant(INSIGNIFICANT),
        MouseDownStart(MOUSE_DOWN_START),
        MouseDownContinue(MOUSE_DOWN_CONTINUE),
        MouseDownEnd(MOUSE_DOWN_END),
        MouseDownGrabSelectionStartHandle(MOUSE_DOWN_GRAB_SELECTION_START_HANDLE),
        MouseDownGrabSelectionEndHandle(MOUSE_DOWN_GRAB_SELECTION_END_HANDLE),
        MouseDownContinueSelectionHandle(MOUSE_DOWN_CONTINUE_SELECTION_HANDLE),
        RightClick(RIGHT_CLICK),
        RightClickFatFinger(RIGHT_CLICK_FAT_FINGER),
        TripleClick(TRIPLE_CLICK),
        DoubleClick(DOUBLE_CLICK);

        private final int m_value;

        TouchReason(int value) {
            m_value = value;
        }
        private int getValue() {
            return m_value;
        }
    }

    /**
     * The integer values of this enum must match the move direction values used by the native code.
     */
    public enum MoveCaretDirection {
        BackwardCharacter(BACKWARD_CHARACTER),
        BackwardWord(BACKWARD_WORD),
        BackwardLine(BACKWARD_LINE),
        ForwardCharacter(FORWARD_CHARACTER),
        ForwardWord(FORWARD_WORD),
        ForwardLine(FORWARD_LINE),
        UpLine(UP_LINE),
        UpParagraph(UP_PARAGRAPH),
        UpPage(UP_PAGE),
        UpStartOfDocument(UP_START_OF_DOCUMENT),
        DownLine(DOWN_LINE),
        DownParagraph(DOWN_PARAGRAPH),
        DownPage(DOWN_PAGE),
        DownEndOfDocument(DOWN_END_OF_DOCUMENT);

        private final int m_value;

        MoveCaretDirection(int value) {
            m_value = value;
        }

        private int getValue() {
            return m_value;
        }
    }

    /**
     * Sets the desired document display settings.
     *
     * @param newSettings The new settings to use for the document
     */
    public void setDisplaySettings(ResourceDisplaySettings newSettings) {
        // A different settings object, or null, detaches the current one first; null then leaves
        // no settings attached.
        checkState(m_nativePointer != 0);

        if (m_displaySettings != newSettings) {
            detachSettings();
        }

        if (newSettings != null) {
            attachSettings(newSettings);
        }
    }

    public void setOverScroll(int overScroll) {
        this.m_overScroll = overScroll;
    }

    /**
     * Called by the settings listener for each changed setting; only the setting's constant is
     * sent, so native code reads the new value from the settings it was given.
     */
    public void refreshSetting(ResourceDisplaySettings.DigitalLibrarySettings newSetting) {
        checkState(m_nativePointer != 0);
        nativeUpdateSetting(m_nativePointer, newSetting.toConstant());
    }

    private void attachSettings(ResourceDisplaySettings newSettings) {
        // When the settings object changes we need the native renderer to reflect these changes
        // Make sure we listen to settings changed events that will need to trigger updates in
        // native code
        m_displaySettings = newSettings;
        // The listener must be added before native code receives the settings so later changes
        // reach refreshSetting.
        m_displaySettings.addOnSettingChanged(m_displaySettingsChangedListener);
        nativeSetSettings(m_nativePointer, m_displaySettings);
    }

    /**
     * Safe to call with nothing attached; used by setDisplaySettings and close().
     */
    private void detachSettings() {
        if (m_displaySettings != null) {
            m_displaySettings.removeOnSettingChanged(m_displaySettingsChangedListener);
            m_displaySettings = null;
        }
    }

    private void insertText(String text) {
        nativeInsertText(m_nativePointer, text);
    }

    private void importRichText(String richTextString) {
        // Null or whitespace-only text is skipped, leaving the content unchanged.
        if (!StringUtility.isNullOrWhitespace(richTextString)) {
            nativeImportRichText(m_nativePointer, richTextString);
        }
    }

    /**
     * Drops the composing range, selects everything and deletes it before importing, so the new
     * text does not merge with the old content.
     */
    private void replaceAllRichText(String richTextString) {
        finishComposingText();
        nativeSelectAll(m_nativePointer);
        nativeDeleteText(m_nativePointer, true);

        if (!StringUtility.isNullOrWhitespace(richTextString)) {
            nativeImportRichText(m_nativePointer, richTextString);
        }
    }

    /**
     * Deletion is a replacement with the empty string over the half-open range.
     */
    private void deleteText(int start, int end) {
        replaceText(start, end, "");
    }

    private void replaceText(int start, int end, String newText) {
        Log.d("LogosEditorDisplay",
            "replaceText(" +
                "int start " + start + ", " +
                "int end " + end + ", " +
                "String replacement " + newText + ")");
        nativeReplace(m_nativePointer, start, end, newText);
    }


    /**
     * Callbacks invoked by the fire methods, each receiving this editor.
     */
    public interface EditorEventListener {

        void onStyleValuesChanged(LogosEditorDisplay editor);

        void onContentChanged(LogosEditorDisplay editor);

        void onCursorChanged(LogosEditorDisplay editor);

        void onSelectionChanged(LogosEditorDisplay editor);

        void onUndoRedoChanged(LogosEditorDisplay editor);
    }

    /**
     * Native notifications are only requested while there are listeners.
     */
    private native void nativeAddEventListener(long nativePointer);
    private native void nativeRemoveEventListener(long nativePointer);

    /**
     * Throws JniException on failure, which the constructor handles by resetting the
     * initialization record.
     */
    private native long nativeInit(
            AndroidSinaiClient client,
            ResourceDisplaySettings displaySettings) throws JniException;

    private native void nativeFree(long nativePointer);
    private native void nativeRegisterReferenceDetector(long nativePointer,
            AndroidSinaiEditorReferenceDetector referenceDetector);
    private native void nativeUnregisterReferenceDetector(long nativePointer,
            AndroidSinaiEditorReferenceDetector referenceDetector);
    private native boolean nativeGetIsInitialized(long nativePointer);

    private native boolean nativeSetDisplaySize(long nativePointer, int displayWidth, int displayHeight);
    private native void nativeMeasureText(long nativePointer, int suggestedWidth, int[] renderedDimensions);
    private native void nativeDraw(long nativePointer);

    // This will return an XML AST describing the content
    private native String nativeExportRichText(long nativePointer);
    private native void nativeImportRichText(long nativePointer, String richText);

    private native String nativeGetRichTextFromRange(
            long nativePointer,
            int startIndex,
            int endIndex);

    private native String nativeSubSequence(long nativePointer, int startIndex, int endExclusive);
    private native int nativeGetContentLength(long nativePointer);

    /**
     * Inserts the rich text at the selection.
     */
    private native void nativePasteRichText(long nativePointer, String richText);

    private native void nativeInsertText(long nativePointer, String str);
    private native void nativeInsertParagraph(long nativePointer);
    private native void nativeDeleteText(long nativePointer, boolean backspace);
    private native void nativeReplace(
            long nativePointer, int start, int end, String text);

    private native void nativeSelectAll(long nativePointer);

    private native void nativeGetPointAndHeightForCursor(long nativePointer, int[] returnedValues);
    private native void nativeGetPointAndHeightForOffset(long nativePointer, int offset, int[] returnedValues);

    private native boolean nativeScrollToKeepCursorOnScreen(long nativePointer);
    private native boolean nativeSetVerticalScrollPosition(long nativePointer, float scrollPos);
    private native boolean nativeSetHorizontalScrollPosition(long nativePointer, float scrollPos);

    private native Rect[] nativeGetSelectionRectangles(long nativePointer);

    private native boolean nativeGetSelection(long nativePointer, int[] indexes);
    private native void nativeSetSelection(long nativePointer, int[] indexes);

    private native void nativeHandleTouch(long nativePointer, int x, int y, int reason);
    private native void nativeMoveCursor(long nativePointer, boolean isSelecting, int direction);

    private native boolean nativeSelectTextBetweenPoints(
            long nativePointer,
            int x1,
            int y1,
            int x2,
            int y2,
            boolean selectByParagraph);

    private native boolean nativeCanUndo(long nativePointer);
    private native void nativeUndo(long nativePointer);

    private native boolean nativeCanRedo(long nativePointer);
    private native void nativeRedo(long nativePointer);

    private native SinaiEditorStyleSpecification nativeGetStyles(long nativePointer);
    private native void nativeSetStyleValueWithModifier(
            long nativePointer,
            int styleType,
            int contextualModifier);
    private native void nativeSetFont(long nativePointer, String fontName);
    private native void nativeSetFontSize(long nativePointer, int value);
    private native void nativeSetFontColor(long nativePointer, int value);
    private native void nativeSetBackgroundColor(long nativePointer, int value);
    private native void nativeSetParagraphListStyle(long nativePointer, int value);
    private native void nativeSetParagraphAlignment(long nativePointer, int value);

    private native void nativeApplyOrAddRichTextXmlLinks(
            long nativePointer,
            String richTextXml,
            String surfaceText);
    private native String nativeGetRichTextXmlLinks(long nativePointer);
    private native String nativeGetRichTextXmlForLinksUnderLastTouch(long nativePointer);
    private native void nativeClearRichTextXmlLinks(long nativePointer);
    private native void nativeClearFormatting(long nativePointer);
    private native void nativeSetSettings(long nativePointer, ResourceDisplaySettings settings);
    private native void nativeUpdateSetting(
            long nativePointer,
            int settingToUpdate);

    /**
     * An exception from any listener is logged and ends this round, so listeners after it in the
     * set are not notified.
     */
    private void fireStyleValuesChanged() {
        try {
            for (EditorEventListener el : m_eventListeners) {
                el.onStyleValuesChanged(this);
            }
        }
        catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in fireStyleValuesChanged ", e);
        }
    }
    /**
     * The flag is set before the listeners run, so it stays set even if a listener throws.
     */
    private void fireContentChanged() {
        try {
            m_hasContentChanged = true;
            for (EditorEventListener el : m_eventListeners) {
                el.onContentChanged(this);
            }
        }
        catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in fireContentChanged ", e);
        }

    }
    private void fireCursorChanged() {
        try {
            for (EditorEventListener el : m_eventListeners) {
                el.onCursorChanged(this);
            }
        }
        catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in fireCursorChanged ", e);
        }

    }
    private void fireSelectionChanged() {
        try {
            for (EditorEventListener el : m_eventListeners) {
                el.onSelectionChanged(this);
            }
        }
        catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in fireSelectionChanged ", e);
        }

    }
    private void fireUndoRedoChanged() {
        try {
            for (EditorEventListener el : m_eventListeners) {
                el.onUndoRedoChanged(this);
            }
        }
        catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in fireUndoRedoChanged ", e);
        }

    }


    /**
     * The over-scroll amount extends the vertical range. Example: range 1000 with m_overScroll 50
     * gives a reported range of 1050.
     */
    public void onVerticalScrollChanged(float position, float range, float pageSize) {
        Log.d("LogosEditorDisplay",
                "onVerticalScrollChanged: position=" + position + ", range=" + range + ", viewportSize=" + pageSize);

        // A new ScrollbarInfo replaces the old one rather than updating it in place.
        m_verticalScrollbarInfo = new ScrollbarInfo(position, range + m_overScroll, pageSize);
        onScrollChanged();
    }

    public void onHorizontalScrollChanged(float position, float range, float pageSize) {
        Log.d("LogosEditorDisplay",
                "onHorizontalScrollChanged: position=" + position + ", range=" + range + ", viewportSize=" + pageSize);

        m_horizontalScrollbarInfo = new ScrollbarInfo(position, range, pageSize);
        onScrollChanged();
    }

    /**
     * A throwing Runnable is logged and stops the remaining ones for this change.
     */
    private void onScrollChanged() {
        try {
            for (Runnable r : m_scrollbarInfoChangedListeners) {
                r.run();
            }
        } catch(Exception e) {
            Log.e("LogosEditorDisplay", "Exception in onScrollChanged ", e);
        }
    }

    /**
     * Follows the InputConnection.commitText convention for newCursorPosition. Example: 5
     * characters inserted at 4 give 4 + (5 + 1 - 1) = 9 for value 1, just after the text; 10 for
     * value 2; 4 for value 0; and 3 for value -1.
     */
    private static int getNewCursorPositionAfterInsertion(int insertLength,
            int newPositionStart,
            int newCursorPosition) {
        // Positive values are relative to the end of the inserted text, others to its start
        int result = insertLength + newCursorPosition - 1;
        // Zero and negative values ignore the inserted length and count from the insertion start.
        if(newCursorPosition <= 0) {
            result = newCursorPosition;
        }
        return newPositionStart + result;
    }
}
