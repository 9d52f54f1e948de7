/*
 * Hosts a LogosEditorDisplay inside a FrameLayout, turning touches, keys, input-method requests
 * and clipboard actions into editor calls and painting the editor's text, selection and caret onto
 * this view's canvas. Editor events come back through SinaiEditorEventHandler, which invalidates
 * or relayouts, runs the content listeners and drives the selection handles and contextual action
 * mode. ScrollbarInfoChangedHandler copies editor scroll positions into the view while a flag
 * stops onScrollChanged from echoing them back to the editor. Gestures go through a
 * GestureDetector and a Flinger, and handle drags go through OurSelectionControllerView, which
 * auto-scrolls when a handle leaves the visible area. Edit mode is switched by setIsTextEditor,
 * which creates paints and handles on first entry; after close() most entry points return early
 * with empty or zero results.
 */
package com.solvolio.commonlogos.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.digitallibrary.ColorMap;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.digitallibrary.LogosEditorDisplay.EContextualModifier;
import com.solvolio.digitallibrary.LogosEditorDisplay.EParagraphAlignment;
import com.solvolio.digitallibrary.LogosEditorDisplay.EParagraphListStyle;
import com.solvolio.digitallibrary.LogosEditorDisplay.EStyleType;
import com.solvolio.digitallibrary.LogosEditorDisplay.MoveCaretDirection;
import com.solvolio.digitallibrary.LogosEditorDisplay.TouchReason;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceDisplaySettings.ColorScheme;
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder;
import com.solvolio.digitallibrary.ScrollbarInfo;
import com.solvolio.richtext.OnRichTextLinkClickedListener;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.ViewUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor passes this view to Flinger three times, as horizontal and vertical scroll
 * provider and as scroll callback, so flings read this view's scroll ranges and move it through
 * scrollBy.
 */
public class LogosRichTextView extends FrameLayout implements Flinger.HorizontalScrollProvider, Flinger.VerticalScrollProvider, Flinger.OnScrollByCallback {

    private static final String TAG = "LogosRichTextView";

    // Ids of the text selection menu items, also used by onTextContextMenuItem.
    private static final int ID_SELECT_ALL = 0;
    private static final int ID_CUT = 1;
    private static final int ID_COPY = 2;
    private static final int ID_PASTE = 3;
    /**
     * No menu item uses this id, since onCreateActionMode adds only select all, cut, copy and
     * paste, but onTextContextMenuItem still answers it by opening the input method picker.
     */
    private static final int ID_SWITCH_INPUT_METHOD = 4;

    /**
     * Optional observer for touches the view does not consume itself: it gets confirmed single
     * taps only when the view is neither editing nor editable and no link was clicked, and it gets
     * every scroll step the gesture listener applies.
     */
    public interface OptionalControlServiceGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e);

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * Set once by close(); most methods test it first so that a closed editor is never called
     * again.
     */
    private boolean m_closed;
    /**
     * Logical length last reported by onContentChanged; zero means the hint is drawn instead of
     * the editor and that select-all is not offered.
     */
    private int m_contentLength;

    /**
     * When true, this view shows and hides the soft keyboard itself.
     */
    private boolean m_isImeController = true;

    /**
     * Told true or false whenever showIme reports success, so a host can follow edit-mode changes.
     */
    private IsEditorListener m_isEditorListener;

    private final StringBuilder m_logTextBuilder = new StringBuilder();
    /**
     * When true, paste(CharSequence) first tries to extract rich text from a clip before falling
     * back to plain text.
     */
    private boolean m_favorRichTextForPaste = true;
    private boolean m_isEditorInitialized;
    /**
     * In preview mode onDown only claims a touch when a link lies under it, leaving other touches
     * to parents.
     */
    private boolean m_previewMode;
    private String m_hintText;
    private int m_hintTextSize;
    /**
     * When false the scroll ranges are zero and content changes trigger requestLayout instead of
     * invalidate, so the view grows with its content.
     */
    private boolean m_scrollable;
    /**
     * Decides whether a tap outside edit mode enters edit mode; onCreateInputConnection also
     * returns null while it is false.
     */
    private boolean m_canEdit;
    /**
     * Current edit-mode state returned by onCheckIsTextEditor; only setIsTextEditor changes it
     * after construction, and only when showIme succeeds.
     */
    private boolean m_isTextEditor;
    /**
     * Cleared by hideCursor and set by showCursor; dispatchDraw draws the caret line only while it
     * is true.
     */
    private boolean m_displayCursor;
    private ColorScheme m_colorScheme;
    /**
     * Width and height written by LogosViewUtility.measureView; onMeasure adds padding to them,
     * and they keep their last values once the view is closed.
     */
    private int[] m_sizeArray;
    /**
     * Owns the text, styles, selection and layout; this view only forwards input to it and draws
     * its output.
     */
    private final LogosEditorDisplay m_editor;
    private SinaiEditorEventHandler m_sinaiEditorEventHandler;
    private ScrollbarInfoChangedHandler m_scrollbarInfoChangedHandler;
    /**
     * Null when there is no hint text; rebuilt on every layout because its wrapping width follows
     * the editor width.
     */
    private StaticLayout m_hintTextLayout;
    private Flinger m_flinger;
    private GestureDetector m_gestureDetector;
    /**
     * The selection paints, this controller and the three handles below stay null until
     * initEditorIfNecessary runs while in edit mode.
     */
    private ISelectionControllerView m_selectionControllerView;
    private OptionalControlServiceGestureListener m_optionalControlServiceGestureListener;
    private Paint m_selectionPaint;
    private Paint m_cursorPaint;
    private HandleView m_selectionPointHandle;
    private HandleView m_selectionStartHandle;
    private HandleView m_selectionEndHandle;
    /**
     * Non-null while a selection action mode is showing; onDestroyActionMode clears it so the next
     * request starts a new one.
     */
    private ActionMode m_selectionActionMode;
    /**
     * True only while ScrollbarInfoChangedHandler is scrolling the view, so onScrollChanged does
     * not send the same position back to the editor.
     */
    private boolean m_isSettingScrollFromEditor;
    /**
     * Run in order after every content change; onContentChanged iterates over a copy so a listener
     * may add listeners while running.
     */
    private final List<Runnable> m_contentChangedListeners;
    private OnRichTextLinkClickedListener m_OnRichTextLinkClickedListener;

    /**
     * Uses the logosRichTextViewStyle theme attribute as the default style.
     */
    public LogosRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.logosRichTextViewStyle);
    }

    public LogosRichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // setWillNotDraw(false) clears the ViewGroup default of drawing nothing, and
        // setClipToPadding(false) lets content and handles paint into the padding area.
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        setWillNotDraw(false);
        setClipToPadding(false);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LogosRichTextView, defStyle, 0);
        m_previewMode = attributes.getBoolean(R.styleable.LogosRichTextView_previewMode, false);
        m_hintText = attributes.getString(R.styleable.LogosRichTextView_hintText);
        String colorSchemeName = attributes.getString(R.styleable.LogosRichTextView_logosColorScheme);
        m_hintTextSize = attributes.getDimensionPixelSize(R.styleable.LogosRichTextView_hintTextSize, LengthUtility.scaleSpToPx(5));
        m_scrollable = attributes.getBoolean(R.styleable.LogosRichTextView_scrollable, true);
        String fontFaceName = attributes.getString(R.styleable.LogosRichTextView_fontFace);
        // The default comes from canEdit(), which reads m_canEdit before it is assigned here, so
        // an absent attribute yields false.
        m_canEdit = attributes.getBoolean(R.styleable.LogosRichTextView_canEdit, canEdit());
        m_isTextEditor = attributes.getBoolean(R.styleable.LogosRichTextView_isTextEditor, false);
        // Overrides the field's initializer, which only matters for the default value of the
        // attribute.
        m_isImeController = attributes.getBoolean(R.styleable.LogosRichTextView_isImeController, true);
        attributes.recycle();

        // The cursor starts visible; setIsTextEditor later shows or hides it as edit mode changes.
        m_displayCursor = true;
        // Maps the colorScheme attribute to a ColorScheme; "sepia", a missing value and any
        // unrecognised name all give NORMAL, while "lowlight" and "dialog" give their own schemes.
        if ("normal".equals(colorSchemeName)) {
            m_colorScheme = ColorScheme.NORMAL;
        } else if ("lowlight".equals(colorSchemeName)) {
            m_colorScheme = ColorScheme.LOW_LIGHT;
        } else if ("sepia".equals(colorSchemeName)) {
            m_colorScheme = ColorScheme.NORMAL;
        } else if ("dialog".equals(colorSchemeName)) {
            m_colorScheme = ColorScheme.DIALOG;
        } else {
            m_colorScheme = ColorScheme.NORMAL;
        }

        // The font face, scheme and default text scale form the editor's initial display settings;
        // setSettings can replace them later.
        FontManager.StockFontFace stockFontFace = FontManager.getFontFaceForName(fontFaceName);
        m_sizeArray = new int[]{0, 0};
        m_editor = new LogosEditorDisplay(
                new ResourceDisplaySettingsBuilder().setColorScheme(m_colorScheme)
                        .setStockFontFace(stockFontFace)
                        .setTextScaling(SettingsModel.getDefaultFontScale())
                        .build());

        // Listeners are registered before anything can change the editor, so the first content
        // change already updates m_contentLength and redraws.
        m_sinaiEditorEventHandler = new SinaiEditorEventHandler();
        m_editor.addEditorListener(m_sinaiEditorEventHandler);

        m_scrollbarInfoChangedHandler = new ScrollbarInfoChangedHandler();
        m_editor.addScrollbarInfoChangedListener(m_scrollbarInfoChangedHandler);

        // The GestureDetector feeds OurGestureListener, whose scroll and fling callbacks in turn
        // drive this Flinger.
        m_flinger = new Flinger(getContext(), this, this, this);
        m_gestureDetector = new GestureDetector(context, new OurGestureListener());

        m_contentChangedListeners = Lists.newArrayList();

        // Builds paints and handles now only when the isTextEditor attribute was true; otherwise
        // setIsTextEditor does it on first entry to edit mode.
        initEditorIfNecessary();
    }

    /**
     * Null becomes an empty string, so setRichText(null) clears the content; requestLayout follows
     * because the measured size depends on the content.
     */
    public void setRichText(String richText) {
        if (m_closed) {
            return;
        }

        if (richText == null) {
            richText = "";
        }

        m_editor.importOrReplaceAllRichText(richText);

        requestLayout();
    }

    /**
     * Returns an empty string after close() instead of calling the closed editor.
     */
    public String getRichText() {
        if (m_closed) {
            return "";
        }

        return m_editor.exportRichText();
    }

    /**
     * Asks for the range 0 to Integer.MAX_VALUE to get the whole document as plain text.
     */
    public String getPlainText() {
        if (m_closed) {
            return "";
        }

        return m_editor.getPlainTextFromRange(0, Integer.MAX_VALUE).toString();
    }

    public String getHintText() {
        return m_hintText;
    }

    /**
     * Rebuilds the hint layout at once, using the current editor width.
     */
    public void setHintText(String hintText) {
        m_hintText = hintText;
        updateHintTextLayout();
    }

    /**
     * A non-null default font is applied before the rest of the settings.
     */
    public void setSettings(ResourceDisplaySettings settings) {
        if (m_closed) {
            return;
        }

        if (settings.getDefaultFont() != null) {
            m_editor.setFont(settings.getDefaultFont());
        }

        m_editor.setDisplaySettings(settings);
    }

    public void setPreviewMode(boolean previewMode) {
        m_previewMode = previewMode;
    }

    /**
     * The callback runs on every content change, including those made by setRichText and paste.
     */
    public void addTextChangedListener(Runnable callback) {
        m_contentChangedListeners.add(callback);
    }

    public void setOnRichTextLinkClickedListener(OnRichTextLinkClickedListener listener) {
        m_OnRichTextLinkClickedListener = listener;
    }

    public void setOptionalControlServiceGestureListener(OptionalControlServiceGestureListener optionalControlServiceGestureListener) {
        m_optionalControlServiceGestureListener = optionalControlServiceGestureListener;
    }

    public void setIsEditorListener(IsEditorListener _isEditorListener) {
        m_isEditorListener = _isEditorListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Returning null while not editable gives the input method no connection, so soft-keyboard
        // text cannot reach the editor.
        return canEdit() ? m_editor.onCreateInputConnection(outAttrs) : null;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps both axes into 0..max before scrolling; for example, with a vertical scroll range
        // of 800 and an extent of 300, a request for y = 650 becomes 500 and y = -20 becomes 0.
        int constrainedX = Math.max(0, Math.min(getMaxScrollX(), x));
        int constrainedY = Math.max(0, Math.min(getMaxScrollY(), y));
        super.scrollTo(constrainedX, constrainedY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Read once by the constructor as the attribute default and afterwards by
     * onCreateInputConnection.
     */
    public boolean canEdit() {
        return m_canEdit;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return m_isTextEditor;
    }

    /**
     * The state changes only when showIme accepts the request; on false the view stays in its
     * current mode and the caller is told so.
     */
    public boolean setIsTextEditor(boolean isTextEditor) {
        boolean success = showIme(isTextEditor);
        if (success) {
            m_isTextEditor = isTextEditor;
            if (isTextEditor) {
                showCursor();
            } else {
                hideCursor();
            }
            if (!isTextEditor) {
                // Leaving edit mode also hides the handles and finishes the selection action mode.
                hideControllers();
            }

            // Entering edit mode for the first time creates the paints and handles that
            // dispatchDraw and the gesture listener need.
            initEditorIfNecessary();
        }
        return success;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, parents are asked not to intercept when this view can scroll
        // horizontally, or when it is editing and scrollable, so the gesture stays here.
        int action = event.getActionMasked();
        // Keep parents from intercepting the touch while we may scroll inside this view.
        if (!m_closed && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if ((canScrollHorizontally() || (onCheckIsTextEditor() && m_scrollable))) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        // The base result is kept only when closed; otherwise the gesture detector's answer
        // becomes the return value.
        boolean result = super.onTouchEvent(event);
        if (m_closed) {
            return result;
        }

        result = m_gestureDetector.onTouchEvent(event);

        // Releases the intercept block taken on ACTION_DOWN once the gesture ends or is cancelled.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back pressed while editing is consumed by leaving edit mode; if setIsTextEditor reports
        // failure, the key falls through to the default handling.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // Back leaves editing mode
            handled = setIsTextEditor(false);
        }

        if(!handled) {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All key-downs are consumed once closed, so none reach the base class.
        if (m_closed) {
            return true;
        }

        if (onCheckIsTextEditor() && inputKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Replays a multiple-key event as down and up pairs, continuing only when the first down
        // was handled by inputKeyDown.
        if (onCheckIsTextEditor()) {
            if (inputKeyDown(keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN))) {
                int count = repeatCount - 1;
                inputKeyUp(keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
                while (--count > 0) {
                    inputKeyDown(keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN));
                    inputKeyUp(keyCode, KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
                }
                return true;
            }
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // DPAD_CENTER in edit mode brings up the soft keyboard and still lets the base class see
        // the key.
        if (onCheckIsTextEditor() && isEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                showIme(true);
                return super.onKeyUp(keyCode, event);
            }
            if (inputKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public LogosEditorDisplay getEditorDisplay() {
        return m_editor;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing order: report selection and extracted text to the input method, clip and
        // translate into the content area, draw hint or text, draw selection or caret, restore,
        // place the handles, then draw children.
        if (m_closed) {
            return;
        }

        int[] selection = m_editor.getSelection();

        // The input method is told the current selection and composing range on every draw, so it
        // stays in step with edits made outside it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.updateSelection(this, selection[0], selection[1], m_editor.getComposingStart(), m_editor.getComposingEnd());

            // Pending extracted-text requests are answered by their tokens with the editor's
            // prepared results.
            Map<Integer, ExtractedText> extractedTextResults = m_editor.getExtractedTextForRequests();
            if (extractedTextResults != null) {
                Set<Integer> tokens = extractedTextResults.keySet();
                for (Integer token : tokens) {
                    imm.updateExtractedText(this, token, extractedTextResults.get(token));
                }
            }

            if (imm.isWatchingCursor(this)) {
                Log.e(TAG, "isWatchingCursor return true, but we're not reporting it");
            }
        }

        canvas.save();
        // The clip rectangle is the padded content area shifted by the scroll offset, since the
        // canvas is already scrolled; the translate then makes editor point (0,0) the top-left of
        // that area.
        canvas.clipRect(getPaddingLeft() + getScrollX(), getPaddingTop() + getScrollY(), getWidth() - getPaddingRight() + getScrollX(), getHeight() - getPaddingBottom() + getScrollY());
        canvas.translate(getPaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());

        // An empty document shows the hint layout, if any, instead of the editor's own drawing.
        if(m_contentLength == 0) {
            if(m_hintTextLayout != null)
                m_hintTextLayout.draw(canvas);
        }
        else
        {
            m_editor.draw(canvas);
        }

        if (onCheckIsTextEditor()) {
            Rect cursorRect = new Rect();
            m_editor.getCursorRect(cursorRect);

            // Selection rectangles and the caret are drawn only while the view has focus.
            if (isFocused()) {
                if (m_editor.hasSelection()) {
                    // Draw selections
                    Rect[] selections = m_editor.getSelectionRects();
                    if (selections != null) {
                        for (Rect rect : selections) {
                            canvas.drawRect(rect, m_selectionPaint);
                        }
                    }
                } else {
                    // Draw cursor
                    if ((cursorRect.left != -1 || cursorRect.top != -1) && m_displayCursor) {
                        // Skipped when getCursorRect leaves both left and top at -1 or when
                        // hideCursor has cleared m_displayCursor.
                        canvas.drawLine(cursorRect.left, cursorRect.top, cursorRect.left, cursorRect.bottom, m_cursorPaint);
                    }
                }
            }

            // The canvas is restored before the handles are placed, so their positions are
            // computed in the view's own scrolled coordinates; both branches restore once to
            // balance the save above.
            canvas.restore();

            // With a selection, the start handle sits at the bottom-left of the first offset's
            // rect and the end handle at the bottom-right of the second.
            if (m_editor.hasSelection()) {
                if (m_selectionStartHandle.shouldShow()) {
                    Rect rcStart = new Rect();
                    m_editor.getRectForOffset(selection[0], rcStart);

                    Rect rcEnd = new Rect();
                    m_editor.getRectForOffset(selection[1], rcEnd);

                    // Adding the scroll offset turns the editor-relative rects into the scrolled
                    // coordinates the handles are laid out in.
                    int xDiff = getScrollX();
                    int yDiff = getScrollY();

                    boolean showStartHandle;
                    boolean showEndHandle;

                    // A handle is shown only when its rect overlaps the editor area; for example,
                    // a rect with bottom 0 or top at the editor height lies outside and hides that
                    // handle.
                    showStartHandle = (rcStart.right >= 0 && rcStart.left <= getEditorWidth() && rcStart.bottom > 0 && rcStart.top < getEditorHeight());
                    m_selectionStartHandle.setPosition(rcStart.left + xDiff, rcStart.bottom + yDiff, rcStart.height(), showStartHandle);

                    showEndHandle = (rcEnd.right >= 0 && rcEnd.left <= getEditorWidth() && rcEnd.bottom > 0 && rcEnd.top < getEditorHeight());
                    m_selectionEndHandle.setPosition(rcEnd.right + xDiff, rcEnd.bottom + yDiff, rcEnd.height(), showEndHandle);
                }
            } else {
                // Without a selection, the insertion handle follows the caret and is shown only
                // while the caret overlaps the editor area.
                if (m_selectionPointHandle.shouldShow()) {
                    Rect caretRect = new Rect();
                    m_editor.getCursorRect(caretRect);
                    boolean showPointHandle = (caretRect.right >= 0 && caretRect.left <= getEditorWidth() && caretRect.bottom > 0 && caretRect.top < getEditorHeight());
                    int xDiff = getScrollX();
                    int yDiff = getScrollY();
                    m_selectionPointHandle.setPosition(cursorRect.left + xDiff, cursorRect.bottom + yDiff, cursorRect.height(), showPointHandle);
                }
            }
        } else {
            canvas.restore();
        }

        // Children such as the handle views draw last, on top of the text.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus while editing drops the selection and hides handles and the action mode,
        // though edit mode itself stays on.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (m_closed) {
            return;
        }
        if (onCheckIsTextEditor()) {
            if (!focused) {
                m_editor.clearSelection();
                hideControllers();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!m_closed) {
            // measureView writes the content size into m_sizeArray; padding is added below, so the
            // editor only measures its inner area.
            LogosViewUtility.measureView(this, m_editor, getSuggestedMinimumWidth(), getSuggestedMinimumHeight(), widthMeasureSpec, heightMeasureSpec, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom(), m_sizeArray);
        }

        setMeasuredDimension(m_sizeArray[0] + getPaddingLeft() + getPaddingRight(),
                m_sizeArray[1] + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each dimension is at least 1 pixel; for example, a 100-pixel-wide view with 60 pixels of
        // padding on each side gives the editor a width of 1, not -20.
        m_editor.setDisplaySize(
                Math.max(1, r - l - getPaddingRight() - getPaddingLeft()),
                Math.max(1, b - t - getPaddingBottom() - getPaddingTop()));
        // Rebuilt here because the hint wraps at the editor width, which may have changed with
        // this layout.
        updateHintTextLayout();

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_closed) {
            return;
        }
        // Scrolls made by the user or a fling are passed to the editor; scrolls that came from the
        // editor itself are not sent back.
        if (!m_isSettingScrollFromEditor) {
            m_editor.setHorizontalScrollPosition(l);
            m_editor.setVerticalScrollPosition(t);
        }
    }

    @Override
    public void scrollBy(int dx, int dy, boolean initial, boolean isMore) {
        // Flinger's callback goes through View.scrollBy and so through the clamping scrollTo
        // override.
        scrollBy(dx, dy);
    }

    @Override
    public int computeHorizontalScrollRange() {
        if (m_closed) {
            return 0;
        }
        return computeScrollRange(m_editor.getHorizontalScrollbarInfo());
    }

    @Override
    public int computeVerticalScrollRange() {
        if (m_closed) {
            return 0;
        }
        return computeScrollRange(m_editor.getVerticalScrollbarInfo());
    }

    @Override
    public int computeHorizontalScrollExtent() {
        if (m_closed) {
            return 0;
        }
        return m_editor.getHorizontalScrollbarInfo().computeScrollExtent();
    }

    @Override
    public int computeVerticalScrollExtent() {
        if (m_closed) {
            return 0;
        }
        return m_editor.getVerticalScrollbarInfo().computeScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        if (m_closed) {
            return 0;
        }
        return m_editor.getHorizontalScrollbarInfo().computeScrollOffset();
    }

    @Override
    public int computeVerticalScrollOffset() {
        if (m_closed) {
            return 0;
        }
        return m_editor.getVerticalScrollbarInfo().computeScrollOffset();
    }

    @Override
    public void completeScroll() {
    }

    /**
     * Safe to call twice; the editor listener is removed before the editor is closed so no event
     * reaches this view during or after shutdown.
     */
    public void close() {
        if (m_closed) {
            return;
        }

        if (onCheckIsTextEditor()) {
            hideControllers();
        }

        m_editor.removeEditorListener(m_sinaiEditorEventHandler);

        m_editor.close();

        m_closed = true;
    }

    /**
     * Receives editor events and keeps the drawing, content listeners, handles and selection
     * action mode in step with the editor state.
     */
    private class SinaiEditorEventHandler implements LogosEditorDisplay.EditorEventListener {
        @Override
        public void onStyleValuesChanged(LogosEditorDisplay editor) {
            renderToMainDrawingVisual();
            renderToSelectionDrawingVisual();
        }

        @Override
        public void onContentChanged(LogosEditorDisplay editor) {
            // Caches the content length first, because dispatchDraw and canSelectText read it.
            m_contentLength = editor.getLogicalContentLength();
            renderToMainDrawingVisual();
            if (editor.hasSelection()) {
                renderToSelectionDrawingVisual();
            }

            // A copy is iterated so listeners may register further listeners without disturbing
            // the loop.
            List<Runnable> listeners = Lists.newArrayList(m_contentChangedListeners);
            for (Runnable listener : listeners) {
                listener.run();
            }
        }

        @Override
        public void onCursorChanged(LogosEditorDisplay editor) {
            renderToSelectionDrawingVisual();
        }

        @Override
        public void onSelectionChanged(LogosEditorDisplay editor) {
            renderToSelectionDrawingVisual();
            if (onCheckIsTextEditor()) {
                if (canCopy() || canCut()) {
                    startTextSelectionMode();
                    startSelectionActionMode();
                } else if (canPaste() && m_editor.hasSelection()) {
                    stopTextSelectionMode();
                    startSelectionActionMode();
                } else {
                    stopTextSelectionMode();
                    stopSelectionActionMode();
                }
            }
        }

        @Override
        public void onUndoRedoChanged(LogosEditorDisplay editor) {
        }
    }

    /**
     * Run when the editor's scrollbar info changes; moves the view to the editor's offsets with
     * the echo flag set so onScrollChanged skips sending them back.
     */
    private class ScrollbarInfoChangedHandler implements Runnable {
        @Override
        public void run() {
            m_isSettingScrollFromEditor = true;
            LogosRichTextView.this.scrollTo(computeHorizontalScrollOffset(), computeVerticalScrollOffset());
            m_isSettingScrollFromEditor = false;
        }
    }

    /**
     * Runs at most once and only in edit mode, creating the selection and caret paints and the
     * three selection handles.
     */
    private void initEditorIfNecessary() {
        if (onCheckIsTextEditor() && !m_isEditorInitialized) {
            m_selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The selection colour is semi-transparent so text stays readable beneath it; the
            // caret uses the scheme's text colour.
            m_selectionPaint.setARGB(102, 51, 181, 229);
            m_cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            m_cursorPaint.setColor(ColorMap.createColorMap(m_colorScheme).getTextColor());
            m_cursorPaint.setStrokeWidth(1.0f);

            m_selectionControllerView = new OurSelectionControllerView();
            m_selectionPointHandle = new InsertionHandleView(m_selectionControllerView);
            m_selectionStartHandle = new SelectionStartHandleView(m_selectionControllerView);
            m_selectionEndHandle = new SelectionEndHandleView(m_selectionControllerView);

            // The editor gets overscroll equal to the tallest handle drawable, so a handle at the
            // last line still has room below the text.
            int maxOverScrollRegionSize = Collections.max(
                    Arrays.asList(m_selectionPointHandle.getDrawable().getIntrinsicHeight(),
                            m_selectionStartHandle.getDrawable().getIntrinsicHeight(), m_selectionEndHandle.getDrawable().getIntrinsicHeight()));
            m_editor.setOverScroll(maxOverScrollRegionSize);

            m_isEditorInitialized = true;
        }
    }

    /**
     * A scrollable view keeps its size and just redraws; a non-scrollable view is relaid out since
     * its height follows the content.
     */
    private void renderToMainDrawingVisual() {
        if (m_scrollable) {
            invalidate();
        } else {
            requestLayout();
        }
    }

    /**
     * Selection and caret are drawn in dispatchDraw, so a redraw is enough.
     */
    private void renderToSelectionDrawingVisual() {
        invalidate();
    }

    /**
     * The fling runs on this view's handler, and each step returns through the scrollBy callback.
     */
    private void startFling(int velocityX, int velocityY) {
        m_flinger.startFling(getHandler(), velocityX, velocityY);
    }

    private void stopFling() {
        m_flinger.forceStopFling();
    }

    /**
     * canScroll and canScrollHorizontally ask the Flinger, which consults this view as its scroll
     * provider.
     */
    private boolean canScroll() {
        return m_flinger.canScroll();
    }

    private boolean canScrollHorizontally() {
        return m_flinger.canScrollHorizontally();
    }

    private boolean inputKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are not handled; onKeyDown does the work.
        return false;
    }

    public int getMaxScrollX() {
        // Maximum scroll is range minus extent, never below zero; scrollTo clamps against these
        // values.
        return Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
    }

    public int getMaxScrollY() {
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    /**
     * Forces the system to display or hide the keyboard for this view.
     *
     * @param show True if showing IME; false for hiding it.
     * @return True if the request succeeded, false otherwise.
     */
    public boolean showIme(boolean show) {
        boolean result = false;
        // Showing succeeds when this view controls the keyboard and ViewUtility.showIme succeeds,
        // or when the view is not yet in edit mode, so a non-controlling view can still enter edit
        // mode.
        if (show) {
            if ((m_isImeController && ViewUtility.showIme(this)) || !m_isTextEditor) {
                result = true;
            }

            if (result && m_isEditorListener != null) {
                m_isEditorListener.onIsEditor(true);
            }
        } else {
            // Hiding succeeds when the keyboard was hidden by this view or whenever the view is
            // currently in edit mode, so leaving edit mode does not depend on the input method.
            if (m_isImeController && ViewUtility.hideIme(this)) {
                result = true;
            }

            if (m_isTextEditor) {
                result = true;
            }

            // The listener hears only successful requests, with the mode that was requested.
            if (result && m_isEditorListener != null) {
                m_isEditorListener.onIsEditor(false);
            }
        }

        return result;
    }


    /**
     * Callback for edit-mode changes, fired from showIme.
     */
    public interface IsEditorListener {
        public void onIsEditor(boolean isEditor);
    }

    private int computeScrollRange(ScrollbarInfo scrollbarInfo) {
        // Non-scrollable views and invalid info give a range of zero.
        if (!m_scrollable || !scrollbarInfo.isValid()) {
            return 0;
        }
        // Range is content range plus viewport size, with negatives treated as zero; for example,
        // a range of 500 and a viewport of 300 give 800, so with an extent of 300 the maximum
        // scroll is 500.
        float size = Math.max(0, scrollbarInfo.getRange()) + Math.max(0, scrollbarInfo.getViewportSize());
        return Math.round(size);
    }

    /**
     * @param keyCode E.g. KeyEvent.KEYCODE_A
     * @param event   Instance from onKeyDown or onKeyMultiple
     * @return True if we actually handled this key. False if we ignored it and the base class should then call the base class onKeyDown.
     */
    private boolean inputKeyDown(int keyCode, KeyEvent event) {
        // Keys are tested in order: Enter, delete keys, Ctrl shortcuts, navigation keys, then
        // printable characters; every branch but the last returns true and so consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.v(TAG, "Got ENTER");
            m_editor.insertParagraph();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // The selection is collapsed to its start and then extended one word backward, so the
            // following backspace removes that word.
            boolean isBackspace = true;
            String s;
            if (event.isCtrlPressed()) {
                s = "Got Ctrl+DEL";

                // Ctrl+backspace deletes a full word to the left. Select the word, then when we backspace it out, it'll be gone.
                int[] selection = m_editor.getSelection();
                m_editor.setSelection(Math.max(0, selection[0]), Math.max(0, selection[0]));
                m_editor.moveCursor(true, MoveCaretDirection.BackwardWord);
            } else {
                s = "Got DEL";
            }
            Log.v(TAG, s);
            m_editor.backspaceOrForwardDelete(isBackspace);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
            // Forward delete mirrors backspace: with Ctrl the collapsed selection is extended one
            // word forward before the delete.
            boolean isBackspace = false;
            String s;
            if (event.isCtrlPressed()) {
                s = "Got Ctrl+FORWARD_DEL";

                // Ctrl+delete deletes a full word to the right. Select the word, then when we delete it, it'll be gone.
                int[] selection = m_editor.getSelection();
                m_editor.setSelection(Math.max(0, selection[0]), Math.max(0, selection[0]));
                m_editor.moveCursor(true, MoveCaretDirection.ForwardWord);
            } else {
                s = "Got FORWARD_DEL";
            }
            Log.v(TAG, s);
            m_editor.backspaceOrForwardDelete(isBackspace);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_A && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+A");
            // Ctrl+A, Ctrl+C, Ctrl+V and Ctrl+X are consumed even when unavailable, so they never
            // reach the base class.
            if (canSelectText()) {
                return onTextContextMenuItem(ID_SELECT_ALL);
            } else {
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_B && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+B");
            m_editor.setStyleValue(EStyleType.EStyleType_Bold, EContextualModifier.EContextualModifier_Toggle);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_C && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+C");
            if (canCopy()) {
                return onTextContextMenuItem(ID_COPY);
            } else {
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_E && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+E");
            // Ctrl+E, Ctrl+L and Ctrl+R set centre, left and right alignment.
            m_editor.setParagraphAlignment(EParagraphAlignment.EParagraphAlignment_Center);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_I && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+I");
            m_editor.setStyleValue(EStyleType.EStyleType_Italic, EContextualModifier.EContextualModifier_Toggle);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_K && event.isCtrlPressed() && event.isShiftPressed()) {
            Log.v(TAG, "Got Ctrl+Shift+K");
            m_editor.setStyleValue(EStyleType.EStyleType_SmallCaps, EContextualModifier.EContextualModifier_Toggle);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_L && event.isCtrlPressed()) {
            if (event.isShiftPressed()) {
                Log.v(TAG, "Got Ctrl+Shift+L");
                // Ctrl+Shift+L switches bullets off when the current paragraph is bulleted and on
                // otherwise; Ctrl+. below does the same.
                if (m_editor.getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Bulleted) {
                    m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
                } else {
                    m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Bulleted);
                }
            } else {
                Log.v(TAG, "Got Ctrl+L");
                m_editor.setParagraphAlignment(EParagraphAlignment.EParagraphAlignment_Left);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_M && event.isCtrlPressed()) {
            if (event.isShiftPressed()) {
                Log.v(TAG, "Got Ctrl+Shift+M");
                m_editor.setStyleValue(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Decrement);
            } else {
                Log.v(TAG, "Got Ctrl+M");
                m_editor.setStyleValue(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Increment);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_N && event.isCtrlPressed() && event.isShiftPressed()) {
            // Ctrl+Shift+N switches numbering off when the paragraph is numbered and on otherwise;
            // Ctrl+/ below does the same.
            Log.v(TAG, "Got Ctrl+Shift+N");
            if (m_editor.getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Numbered) {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
            } else {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Numbered);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_T && event.isCtrlPressed()) {
            if (event.isShiftPressed()) {
                Log.v(TAG, "Got Ctrl+Shift+T");
                m_editor.setStyleValue(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Decrement);
            } else {
                Log.v(TAG, "Got Ctrl+T");
                m_editor.setStyleValue(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Increment);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_R && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+R");
            m_editor.setParagraphAlignment(EParagraphAlignment.EParagraphAlignment_Right);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_V && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+V");
            if (canPaste()) {
                return onTextContextMenuItem(ID_PASTE);
            } else {
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_X && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+X");
            if (canCut()) {
                return onTextContextMenuItem(ID_CUT);
            } else {
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_Y && event.isCtrlPressed()) {
            // Ctrl+Y redoes and Ctrl+Z undoes through the editor's history.
            Log.v(TAG, "Got Ctrl+Y");
            m_editor.redo();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_Z && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+Z");
            m_editor.undo();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_EQUALS && event.isCtrlPressed()) {
            // Superscript and subscript are kept exclusive: each shortcut clears the other style
            // before toggling its own.
            if (event.isShiftPressed()) {
                Log.v(TAG, "Got Ctrl+Shift+=");
                m_editor.setStyleValue(EStyleType.EStyleType_Subscript, EContextualModifier.EContextualModifier_Clear);
                m_editor.setStyleValue(EStyleType.EStyleType_Superscript, EContextualModifier.EContextualModifier_Toggle);
            } else {
                Log.v(TAG, "Got Ctrl+=");
                m_editor.setStyleValue(EStyleType.EStyleType_Superscript, EContextualModifier.EContextualModifier_Clear);
                m_editor.setStyleValue(EStyleType.EStyleType_Subscript, EContextualModifier.EContextualModifier_Toggle);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PERIOD && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+.");
            if (m_editor.getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Bulleted) {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
            } else {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Bulleted);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SLASH && event.isCtrlPressed()) {
            Log.v(TAG, "Got Ctrl+/");
            if (m_editor.getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Numbered) {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
            } else {
                m_editor.setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Numbered);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.v(TAG, "Got KEYCODE_DPAD_LEFT + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.BackwardWord : MoveCaretDirection.BackwardCharacter);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.v(TAG, "Got KEYCODE_DPAD_RIGHT + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.ForwardWord : MoveCaretDirection.ForwardCharacter);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            Log.v(TAG, "Got KEYCODE_DPAD_UP + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.UpParagraph : MoveCaretDirection.UpLine);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.v(TAG, "Got KEYCODE_DPAD_DOWN + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.DownParagraph : MoveCaretDirection.DownLine);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            Log.v(TAG, "Got KEYCODE_PAGE_UP + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.UpStartOfDocument : MoveCaretDirection.UpPage);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            Log.v(TAG, "Got KEYCODE_PAGE_DOWN + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.DownEndOfDocument : MoveCaretDirection.DownPage);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
            Log.v(TAG, "Got KEYCODE_MOVE_HOME + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.UpStartOfDocument : MoveCaretDirection.BackwardLine);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            Log.v(TAG, "Got KEYCODE_MOVE_END + shift? " + event.isShiftPressed() + " + ctrl? + " + event.isCtrlPressed());
            m_editor.moveCursor(event.isShiftPressed(), event.isCtrlPressed() ? MoveCaretDirection.DownEndOfDocument : MoveCaretDirection.ForwardLine);
            return true;
        } else {
            // The key is mapped with its current meta state, so Shift gives the shifted character;
            // zero means the key yields no printable character.
            int ucs3 = event.getUnicodeChar(event.getMetaState());
            if (ucs3 != 0) {
                if (Character.isLowerCase(ucs3))
                {
                    // Capitalize when the editor's caps mode asks for sentence capitalization here
                    if (LogosRichTextEditorUtility.getCursorCapsMode(m_editor, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0)
                    {
                        Log.v(TAG, "Incoming character should be uppercase, converting from " + (char) ucs3);
                        ucs3 = Character.toUpperCase(ucs3);
                    }
                }

                // The single char is committed as text at the caret.
                char c = (char) ucs3;
                Log.v(TAG, "Inserting unicode " + ucs3 + "=\'" + c + '\'');
                m_editor.commitText(String.valueOf(c), 1, false);
                return true;
            } else {
                Log.w(TAG, "Not handling/inserting char, keyCode = " + keyCode);
                // Returning false lets onKeyDown pass the key to the base class.
                return false;
            }
        }
    }

    /**
     * Select-all needs at least one unit of content.
     */
    private boolean canSelectText() {
        return m_contentLength != 0;
    }

    /**
     * Cut and copy need a non-empty selection.
     */
    private boolean canCut() {
        return m_editor.hasSelection();
    }

    private boolean canCopy() {
        return m_editor.hasSelection();
    }

    /**
     * Paste is offered whenever the clipboard holds any primary clip, without checking its type.
     */
    private boolean canPaste() {
        return ClipboardUtility.hasPrimaryClip();
    }

    /**
     * Shared by the action-mode menu and the Ctrl shortcuts; unknown ids return false so callers
     * can fall back.
     */
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case ID_SELECT_ALL:
                m_editor.selectAll();
                return true;

            case ID_CUT:
                // The selection is deleted only after both its plain and rich forms reach the
                // clipboard; on failure a toast appears and the selection stays.
                if (ClipboardUtility.setPrimaryClip(RichText.createCharSequenceForCopyPaste(m_editor.getSelectedPlainText(), m_editor.getSelectedRichText()))) {
                    m_editor.backspaceOrForwardDelete(true);
                } else {
                    Toast.makeText(getContext(), R.string.copy_to_clipboard_failure, Toast.LENGTH_SHORT).show();
                }
                return true;

            case ID_COPY:
                // A successful copy collapses the selection and hides the selection handles.
                if (ClipboardUtility.setPrimaryClip(RichText.createCharSequenceForCopyPaste(m_editor.getSelectedPlainText(), m_editor.getSelectedRichText()))) {
                    m_editor.clearSelection();
                    stopTextSelectionMode();
                } else {
                    Toast.makeText(getContext(), R.string.copy_to_clipboard_failure, Toast.LENGTH_SHORT).show();
                }
                return true;

            case ID_PASTE:
                paste();
                return true;

            case ID_SWITCH_INPUT_METHOD:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showInputMethodPicker();
                }
                return true;
        }
        return false;
    }

    /**
     * Hiding the caret also removes handles and the selection action mode.
     */
    public void hideCursor() {
        m_displayCursor = false;
        hideControllers();
    }

    private void showCursor() {
        m_displayCursor = true;
    }

    /**
     * Items without text are skipped; every text item after the first is placed in a new
     * paragraph.
     */
    void paste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            // Each further clip item goes into a new paragraph.
            boolean textPasted = false;
            for (int i = 0; i < clip.getItemCount(); i++) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence text = item.getText();
                if (text != null) {
                    if (!textPasted) {
                        paste(text);
                        textPasted = true;
                    } else {
                        m_editor.insertParagraph();
                        paste(text);
                    }
                }
            }
        }
    }

    /**
     * Rich text is used when preferred and extractable; otherwise the clip is committed as plain
     * text.
     */
    private void paste(CharSequence charSequence) {
        String richText = null;
        if (m_favorRichTextForPaste) {
            richText = RichText.getRichTextFromCopyPasteCharSequence(charSequence);
        }
        if (richText != null) {
            m_editor.pasteRichText(richText);
        } else {
            m_editor.commitText(charSequence.toString(), 1, false);
        }
    }

    public void setFavorRichTextForPaste(boolean enabled) {
        m_favorRichTextForPaste = enabled;
    }

    /**
     * Nothing happens unless this view can take focus, since handles and the keyboard need it.
     */
    private void startTextSelectionMode() {
        if (!requestFocus()) {
            return;
        }

        if (m_editor.hasSelection()) {
            m_selectionPointHandle.hide();
            m_selectionStartHandle.show();
            m_selectionEndHandle.show();
            if (m_selectionActionMode != null) {
                m_selectionActionMode.invalidate();
            }
        }
        // The keyboard is requested even when there is no selection.
        showIme(true);
    }

    /**
     * Null checks allow calls before the handles exist, such as from hideControllers outside edit
     * mode.
     */
    private void stopTextSelectionMode() {
        if (m_selectionStartHandle != null) {
            m_selectionStartHandle.hide();
        }
        if (m_selectionEndHandle != null) {
            m_selectionEndHandle.hide();
        }
    }

    /**
     * Starting a second mode while one is up is avoided by refreshing the existing one instead.
     */
    private void startSelectionActionMode() {
        if (m_selectionActionMode == null) {
            // Haven't created one, so our only option is to start a new one.
            m_selectionActionMode = startActionMode(new SelectionActionModeCallback());
        } else {
            // Invalidating it keeps it up and refreshes its contents.
            m_selectionActionMode.invalidate();
        }
    }

    /**
     * finish() leads to onDestroyActionMode, which clears the selection and resets the field.
     */
    private void stopSelectionActionMode() {
        if (m_selectionActionMode != null) {
            m_selectionActionMode.finish();
        }
    }

    /**
     * Hides all handles and ends the action mode, in that order.
     */
    private void hideControllers() {
        if (m_selectionPointHandle != null) {
            m_selectionPointHandle.hide();
        }

        stopTextSelectionMode();
        stopSelectionActionMode();
    }

    /**
     * Truncates the touch coordinate and removes the padding; for example, x = 35.7 with left
     * padding 10 gives editor x = 25.
     */
    private int viewXOffsetToEditorOffset(float viewOffset) {
        return (int) viewOffset - getPaddingLeft();
    }

    private int viewYOffsetToEditorOffset(float viewOffset) {
        return (int) viewOffset - getPaddingTop();
    }

    /**
     * Bridges handle views and the editor: turns handle drags into editor touches and auto-scrolls
     * while a handle is dragged past the top or bottom edge.
     */
    private class OurSelectionControllerView implements ISelectionControllerView {

        /**
         * Auto-scroll direction: true scrolls up, false scrolls down.
         */
        private boolean m_overTop;
        private DispatcherCaller m_autoScrollCaller;
        /**
         * Last out-of-bounds drag point, replayed on each auto-scroll step.
         */
        private Point m_lastAutoScrollPoint;

        public OurSelectionControllerView() {
            // Each run scrolls 10 pixels in the current direction, replays the last drag point and
            // schedules itself again, so scrolling repeats until a drag ends or returns inside the
            // editor.
            m_autoScrollCaller = new DispatcherCaller(60L, new Runnable() {
                @Override
                public void run() {
                    if (m_closed) {
                        return;
                    }

                    if (m_overTop) {
                        scrollBy(0, -10);
                    } else {
                        scrollBy(0, 10);
                    }

                    // Clamp these
                    int selectionX = Math.max(0, Math.min(m_lastAutoScrollPoint.x, getEditorWidth() - 1));
                    // The replayed point is clamped into the editor; for example, y = -30 in a
                    // 400-pixel editor becomes 0, and y = 450 becomes 399.
                    int selectionY = Math.max(0, Math.min(m_lastAutoScrollPoint.y, getEditorHeight() - 1));

                    // A dragged selection handle continues the selection; otherwise the insertion
                    // handle moves the caret.
                    if (m_selectionStartHandle.isDragging() || m_selectionEndHandle.isDragging()) {
                        m_editor.handleTouch(selectionX, selectionY, TouchReason.MouseDownContinueSelectionHandle);
                    } else {
                        moveCursorToPoint(selectionX, selectionY);
                    }
                    m_autoScrollCaller.callSoon();
                }
            });

            m_lastAutoScrollPoint = new Point();
        }

        @Override
        public Context getContext() {
            return LogosRichTextView.this.getContext();
        }

        @Override
        public ViewGroup getParentView() {
            return LogosRichTextView.this;
        }

        @Override
        public void onHandleDraggingStarted(float x, float y) {
            // Parents must not steal the drag while a handle is held.
            getParent().requestDisallowInterceptTouchEvent(true);

            // Tell the editor which selection handle was grabbed.
            int editX = viewXOffsetToEditorOffset(x);
            int editY = viewYOffsetToEditorOffset(y);
            // The editor is told which end was grabbed so later MouseDownContinueSelectionHandle
            // touches move that end.
            if (m_selectionStartHandle.isDragging()) {
                m_editor.handleTouch(editX, editY, TouchReason.MouseDownGrabSelectionStartHandle);
            } else if (m_selectionEndHandle.isDragging()) {
                m_editor.handleTouch(editX, editY, TouchReason.MouseDownGrabSelectionEndHandle);
            }
        }

        @Override
        public void onHandleDraggingStopped(float x, float y) {
            // Ends any auto-scroll when the drag is released.
            getParent().requestDisallowInterceptTouchEvent(false);

            m_autoScrollCaller.cancel();
        }

        @Override
        public void onCursorHandleMoved(float x, float y) {
            // The insertion handle moves the caret; both selection handles continue the selection,
            // since the grabbed end was set when dragging started.
            moveHandle(false, x, y);
        }

        @Override
        public void onSelectionStartHandleMoved(float x, float y) {
            moveHandle(true, x, y);
        }

        @Override
        public void onSelectionEndHandleMoved(float x, float y) {
            moveHandle(true, x, y);
        }

        private void moveHandle(boolean selection, float newX, float newY) {
            // Removes the scroll offset so the point is relative to the visible content.
            int x = (int) newX - getScrollX();
            int y = (int) newY - getScrollY();

            Log.d(TAG, "moveHandle moving to " + x + "," + y);

            // If the point is in the editor space, then it's safe to drag the cursor to that point.
            // Otherwise auto-scroll towards it.
            if (y >= 0 && y < getEditorHeight()) {
                m_autoScrollCaller.cancel();
                if (selection) {
                    m_editor.handleTouch(x, y, TouchReason.MouseDownContinueSelectionHandle);
                } else {
                    moveCursorToPoint(x, y);
                }
            } else {
                // Crossing to the other edge flips the direction and cancels the pending run, so
                // the next one scrolls the new way.
                if (y < 0 && !m_overTop) {
                    m_overTop = true;
                    m_autoScrollCaller.cancel();
                } else if (y >= getEditorHeight() && m_overTop) {
                    m_overTop = false;
                    m_autoScrollCaller.cancel();
                }

                m_lastAutoScrollPoint.x = x;
                m_lastAutoScrollPoint.y = y;
                // Only one auto-scroll run is queued at a time.
                if (!m_autoScrollCaller.isPending()) {
                    m_autoScrollCaller.callSoon();
                }
            }
        }
    }

    /**
     * Editor width and height are the view size minus padding, and can be zero or negative before
     * layout.
     */
    private int getEditorWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getEditorHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Moves the cursor to the given editor point.
     *
     * @param x The x position
     * @param y The y position
     */
    private void moveCursorToPoint(int x, int y) {
        // A start touch followed by an end touch at the same point acts as a click that places the
        // caret there.
        m_editor.handleTouch(x, y, TouchReason.MouseDownStart);
        m_editor.handleTouch(x, y, TouchReason.MouseDownEnd);
    }

    private void updateHintTextLayout() {
        // An empty or null hint removes the layout, so nothing is drawn when the document is
        // empty.
        if (Strings.isNullOrEmpty(m_hintText)) {
            m_hintTextLayout = null;
        } else {
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.GRAY);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setTextSize(m_hintTextSize);

            // The hint wraps at the editor width, at least 1 pixel, with normal alignment and no
            // extra line spacing.
            m_hintTextLayout = new StaticLayout(m_hintText, textPaint, Math.max(1, getEditorWidth()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        }
    }

    /**
     * Builds and updates the contextual bar for text selection and forwards its buttons to
     * onTextContextMenuItem.
     */
    private class SelectionActionModeCallback implements ActionMode.Callback {
        @SuppressLint("AlwaysShowAction")
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(R.string.contextual_action_bar_title_text_selection);
            mode.setTitleOptionalHint(true);

            int iconResourceId;
            TypedValue outValue = new TypedValue();
            // Select-all gets an icon only on small displays; elsewhere its icon id stays 0.
            boolean hasIcon = ApplicationUtility.isSmallDisplay();

            iconResourceId = 0;
            if (hasIcon) {
                LogosRichTextView.this.getContext().getTheme().resolveAttribute(R.attr.contextualActionBarIconSelectAll, outValue, true);
                iconResourceId = outValue.resourceId;
            }
            // Items are added in the order select all, cut, copy, paste, which onPrepareActionMode
            // relies on for indices 1 to 3.
            menu.add(0, ID_SELECT_ALL, 0, R.string.contextual_action_bar_select_all).setIcon(iconResourceId).setAlphabeticShortcut('a').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            LogosRichTextView.this.getContext().getTheme().resolveAttribute(R.attr.contextualActionBarIconCut, outValue, true);
            menu.add(0, ID_CUT, 0, R.string.contextual_action_bar_cut).setIcon(outValue.resourceId).setAlphabeticShortcut('x').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            LogosRichTextView.this.getContext().getTheme().resolveAttribute(R.attr.contextualActionBarIconCopy, outValue, true);
            menu.add(0, ID_COPY, 0, R.string.contextual_action_bar_copy).setIcon(outValue.resourceId).setAlphabeticShortcut('c').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            LogosRichTextView.this.getContext().getTheme().resolveAttribute(R.attr.contextualActionBarIconPaste, outValue, true);
            menu.add(0, ID_PASTE, 0, R.string.contextual_action_bar_paste).setIcon(outValue.resourceId).setAlphabeticShortcut('v').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // Returning false keeps the action mode from showing.
            return menu.hasVisibleItems() || mode.getCustomView() != null;
        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Each refresh enables cut, copy and paste from the current state and dims the icons
            // of disabled items.
            menu.getItem(1).setEnabled(canCut()).getIcon().setAlpha(canCut() ? 255 : 50);
            menu.getItem(2).setEnabled(canCopy()).getIcon().setAlpha(canCopy() ? 255 : 50);
            menu.getItem(3).setEnabled(canPaste()).getIcon().setAlpha(canPaste() ? 255 : 50);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu item ids are the ID_ constants, so clicks share the shortcut logic.
            return onTextContextMenuItem(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the bar by any route clears the selection and handles, and nulls the field
            // so the next request starts a new mode.
            m_editor.clearSelection();
            hideControllers();
            m_selectionActionMode = null;
        }
    }

    /**
     * Interprets gestures: taps place the caret, enter edit mode or click links; long press and
     * double tap start selection; scrolls and flings move the view.
     */
    private class OurGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Outside preview mode every down is claimed so later gesture callbacks arrive; in
            // preview mode only downs over a link are claimed, and only when a link listener is
            // set.
            if (!m_previewMode) {
                return true;
            } else {
                if (m_OnRichTextLinkClickedListener != null) {
                    m_editor.handleTouch(viewXOffsetToEditorOffset(e.getX()), viewYOffsetToEditorOffset(e.getY()), TouchReason.Insignificant);
                    return !StringUtility.isNullOrEmpty(m_editor.getRichTextXmlForLinksUnderLastTouch());
                } else {
                    return false;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll first stops any fling, then moves the view by the rounded distance and
            // informs the optional listener.
            if (canScroll()) {
                stopFling();
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                if (m_optionalControlServiceGestureListener != null) {
                    m_optionalControlServiceGestureListener.onScroll(e1, e2, Math.round(distanceX), Math.round(distanceY));
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings start only when the Flinger reports scrollable content.
            if (canScroll()) {
                startFling(Math.round(velocityX), Math.round(velocityY));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onCheckIsTextEditor()) {
                showIme(true);
                m_editor.clearSelection(); // A tap drops any existing selection and places the cursor instead
                moveCursorToPoint(viewXOffsetToEditorOffset(e.getX()), viewYOffsetToEditorOffset(e.getY()));
                if (m_selectionActionMode != null) {
                    m_selectionActionMode.invalidate();
                }
                m_selectionPointHandle.show();
            } else {  // user isn't "in" edit mode
                // Outside edit mode a link under the tap takes priority; otherwise an editable
                // view enters edit mode at the tap point, and a read-only one forwards the tap.
                boolean hasClickedOnLink = m_OnRichTextLinkClickedListener != null ? clickLinkIfValid(e) : false;
                if (!hasClickedOnLink) {
                    if (m_canEdit) {
                        setIsTextEditor(true);
                        moveCursorToPoint(viewXOffsetToEditorOffset(e.getX()), viewYOffsetToEditorOffset(e.getY()));
                        m_selectionPointHandle.show();
                        renderToSelectionDrawingVisual();
                    } else {
                        // We are not editable. At this point, notify the listener about this tap just
                        // in case it might be interested.
                        if (m_optionalControlServiceGestureListener != null) {
                            m_optionalControlServiceGestureListener.onSingleTapConfirmed(e);
                        }
                    }
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (onCheckIsTextEditor()) {
                onLongPressOrDoubleTap(e);
            } else if (m_OnRichTextLinkClickedListener != null) {
                clickLinkIfValid(e, true);
            }
        }

        private boolean clickLinkIfValid(MotionEvent e) {
            return clickLinkIfValid(e, false);
        }

        /**
         * Returns the listener's result for the first element that counts as a link, and false
         * when there is none or the XML cannot be read.
         */
        private boolean clickLinkIfValid(MotionEvent e, boolean longClick) {
            m_editor.handleTouch(viewXOffsetToEditorOffset(e.getX()), viewYOffsetToEditorOffset(e.getY()), TouchReason.Insignificant); // touch the point so the editor knows which links are under it
            String content = m_editor.getRichTextXmlForLinksUnderLastTouch();
            if (!StringUtility.isNullOrEmpty(content)) {
                List<RichTextElement> richTextElements = null;
                try {
                    // The editor returns the link content under the touch as XML, which is parsed
                    // back into rich-text elements.
                    richTextElements = ResourceRichTextUtility.getDefaultResourceSerializer().readRichTextFromXml(content, new RichTextSerializer.OutputInfo());

                } catch (XmlReadException ex) {
                    Log.e(TAG, "Exception reading clicked hyperlink, content=" + content, ex);
                }
                if (richTextElements != null) {
                    for (RichTextElement richTextElement : richTextElements) {
                        RichTextData richTextData = (richTextElement instanceof RichTextData) ? (RichTextData) richTextElement : null;
                        if (richTextData != null) {
                            // An element with no explicit isLink uses its default.
                            boolean isLink = (richTextData.isLink != null) ? richTextData.isLink : richTextData.isLinkByDefault();
                            if (isLink) {
                                return longClick ?
                                        m_OnRichTextLinkClickedListener.onLinkLongClicked(richTextData) :
                                        m_OnRichTextLinkClickedListener.onLinkClicked(richTextData);
                            }
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (onCheckIsTextEditor()) {
                onLongPressOrDoubleTap(e);
            }
            return true;
        }

        private void onLongPressOrDoubleTap(MotionEvent e) {
            showIme(true);
            // The touch is sent as a right click at the gesture point.
            m_editor.handleTouch(viewXOffsetToEditorOffset(e.getX()), viewYOffsetToEditorOffset(e.getY()), TouchReason.RightClick);
            // When no selection results, the paste bar is offered if the clipboard holds a clip
            // and the insertion handle appears.
            if (!m_editor.hasSelection()) {
                if (canPaste()) {
                    startSelectionActionMode();
                }
                m_selectionPointHandle.show();
            }
        }
    }

}
