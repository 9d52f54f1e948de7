/*
 * Toolbar that drives a LogosRichTextView named by the richTextView XML attribute. It has undo,
 * redo, bold, italic, bulleted list and numbered list buttons, plus a button that opens the
 * formatting dialog. The constructor reads the attribute, inflates the buttons and creates their
 * click listeners, which all reach the editor through m_richTextView. That field is set only in
 * onAttachedToWindow, which finds the view in the parent's view tree and registers an editor
 * listener. That listener keeps the toggle states and the undo/redo enabling in step with the
 * editor. onDetachedFromWindow removes the click listeners and the editor listener and clears the
 * field, so clicks are handled only between attach and detach.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.digitallibrary.LogosEditorDisplay.EContextualModifier;
import com.solvolio.digitallibrary.LogosEditorDisplay.EParagraphListStyle;
import com.solvolio.digitallibrary.LogosEditorDisplay.EStyleType;
import com.solvolio.digitallibrary.LogosEditorDisplay.EditorEventListener;
import com.solvolio.digitallibrary.SinaiEditorStyleSpecification;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.ViewUtility;
import com.solvolio.utility.android.view.ToggleImageButton;

public class LogosRichTextToolbarView extends FrameLayout
{
    /**
     * Resource id of the target rich text view, read from XML; -1 means it was not set, and the
     * constructor then throws.
     */
    private int m_richTextViewId;
    private LogosRichTextView m_richTextView;
    private EditorEventListener m_editorEventListener;
    private ImageButton m_buttonUndo;
    private ImageButton m_buttonRedo;
    private ToggleImageButton m_buttonBold;
    private ToggleImageButton m_buttonItalic;
    private ToggleImageButton m_buttonBulletedList;
    private ToggleImageButton m_buttonNumberedList;
    private ImageButton m_buttonMore;
    /**
     * Kept so onAttachedToWindow can reinstall the same listeners after onDetachedFromWindow has
     * cleared them.
     */
    private OnClickListener m_undoClickListener, m_redoClickListener, m_boldClickListener, m_italicClickListener, m_bulletedClickListener, m_numberedClickListener, m_moreClickListener;

    public LogosRichTextToolbarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LogosRichTextToolbarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LogosRichTextToolbarView, defStyle, 0);
        // -1 is the fallback when the attribute is missing, checked right below.
        m_richTextViewId = a.getResourceId(R.styleable.LogosRichTextToolbarView_richTextView, -1);
        a.recycle();

        if (m_richTextViewId == -1)
            throw new IllegalStateException("richTextView attribute not set");

        // Inflates the toolbar layout into this view so the findViewById calls below find the
        // buttons.
        FrameLayout.inflate(getContext(), R.layout.rich_text_toolbar, this);

        m_buttonUndo = (ImageButton)findViewById(R.id.rich_text_toolbar_undo);
        // Undo and redo start disabled; onUndoRedoChanged enables them once the editor reports
        // canUndo or canRedo.
        ViewUtility.setEnabledWithOpacity(m_buttonUndo, false);
        m_buttonUndo.setOnClickListener(m_undoClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Relies on m_richTextView, which is non-null only between onAttachedToWindow and
                // onDetachedFromWindow.
                m_richTextView.getEditorDisplay().undo();
            }
        });

        m_buttonRedo = (ImageButton)findViewById(R.id.rich_text_toolbar_redo);
        ViewUtility.setEnabledWithOpacity(m_buttonRedo, false);
        m_buttonRedo.setOnClickListener(m_redoClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_richTextView.getEditorDisplay().redo();
            }
        });

        m_buttonBold = (ToggleImageButton)findViewById(R.id.rich_text_toolbar_bold);
        m_buttonBold.setOnClickListener(m_boldClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sets the button to the opposite of the editor's current state before asking for
                // the toggle, so the button shows the new state at once. onStyleValuesChanged
                // later sets it from the styles the editor reports.
                m_buttonBold.setChecked(!m_richTextView.getEditorDisplay().getStyles().isBold());
                m_richTextView.getEditorDisplay().setStyleValue(EStyleType.EStyleType_Bold, EContextualModifier.EContextualModifier_Toggle);
            }
        });

        m_buttonItalic = (ToggleImageButton)findViewById(R.id.rich_text_toolbar_italic);
        m_buttonItalic.setOnClickListener(m_italicClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_buttonItalic.setChecked(!m_richTextView.getEditorDisplay().getStyles().isItalic());
                m_richTextView.getEditorDisplay().setStyleValue(EStyleType.EStyleType_Italic, EContextualModifier.EContextualModifier_Toggle);
            }
        });

        m_buttonBulletedList = (ToggleImageButton)findViewById(R.id.rich_text_toolbar_bulleted);
        m_buttonBulletedList.setOnClickListener(m_bulletedClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping when the paragraph is already bulleted clears the list style; otherwise
                // it switches to bulleted, which also replaces a numbered list.
                boolean isBulleted = m_richTextView.getEditorDisplay().getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Bulleted;
                m_buttonBulletedList.setChecked(!isBulleted);
                if (isBulleted)
                    m_richTextView.getEditorDisplay().setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
                else
                    m_richTextView.getEditorDisplay().setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Bulleted);
            }
        });

        m_buttonNumberedList = (ToggleImageButton)findViewById(R.id.rich_text_toolbar_numbered);
        m_buttonNumberedList.setOnClickListener(m_numberedClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same rule as the bulleted button: numbered goes to none, and anything else,
                // including bulleted, goes to numbered.
                boolean isNumbered = m_richTextView.getEditorDisplay().getStyles().getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Numbered;
                m_buttonNumberedList.setChecked(!isNumbered);
                if (isNumbered)
                    m_richTextView.getEditorDisplay().setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_None);
                else
                    m_richTextView.getEditorDisplay().setParagraphListStyle(EParagraphListStyle.EParagraphListStyle_Numbered);
            }
        });

        m_buttonMore = (ImageButton)findViewById(R.id.rich_text_toolbar_more);
        m_buttonMore.setOnClickListener(m_moreClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogosRichTextFormattingDialog dialog;
                dialog = new LogosRichTextFormattingDialog();
                dialog.setParams(m_richTextView.getEditorDisplay());
                dialog.setRetainInstance(false);
                // Not cancelable, so back presses and outside touches do not dismiss the dialog.
                dialog.setCancelable(false);

                // The activity resolved from this view's context must be a FragmentActivity for
                // the cast to succeed.
                dialog.show(((FragmentActivity)ContextUtility.getActivity(getContext())).getSupportFragmentManager(), "LogosRichTextFormattingDialog");
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Searches the parent's view tree, so the rich text view must sit under the same parent as
        // this toolbar; the method throws if it is not found.
        m_richTextView = (LogosRichTextView)((ViewGroup)getParent()).findViewById(m_richTextViewId);
        if (m_richTextView == null)
            throw new IllegalStateException("Could not find LogosRichTextView with id " + m_richTextViewId);

        m_editorEventListener = new EditorEventListener()
        {
            @Override
            public void onContentChanged(LogosEditorDisplay editorDisplay)
            {
            }

            @Override
            public void onCursorChanged(LogosEditorDisplay editorDisplay)
            {
            }

            @Override
            public void onSelectionChanged(LogosEditorDisplay editorDisplay)
            {
            }

            // Copies the editor's reported styles into the four toggle buttons, correcting any
            // state the click handlers set ahead of the editor.
            @Override
            public void onStyleValuesChanged(LogosEditorDisplay editorDisplay)
            {
                final SinaiEditorStyleSpecification styles = editorDisplay.getStyles();

                m_buttonBold.setChecked(styles.isBold());
                m_buttonItalic.setChecked(styles.isItalic());
                m_buttonBulletedList.setChecked(styles.getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Bulleted);
                m_buttonNumberedList.setChecked(styles.getParagraphListStyle() == EParagraphListStyle.EParagraphListStyle_Numbered);
            }

            @Override
            public void onUndoRedoChanged(LogosEditorDisplay editorDisplay)
            {
                // Enables each button only when the editor reports it can undo or redo;
                // setEnabledWithOpacity applies both the enabled state and the dimming.
                ViewUtility.setEnabledWithOpacity(m_buttonUndo, m_richTextView.getEditorDisplay().canUndo());
                ViewUtility.setEnabledWithOpacity(m_buttonRedo, m_richTextView.getEditorDisplay().canRedo());
            }
        };
        // Registered on every attach and removed on every detach, so the editor holds one listener
        // from this toolbar at a time.
        m_richTextView.getEditorDisplay().addEditorListener(m_editorEventListener);

        // Reinstalls listeners cleared by a previous detach; on the first attach these are the
        // same listeners the constructor already set.
        m_buttonUndo.setOnClickListener(m_undoClickListener);
        m_buttonRedo.setOnClickListener(m_redoClickListener);
        m_buttonBold.setOnClickListener(m_boldClickListener);
        m_buttonItalic.setOnClickListener(m_italicClickListener);
        m_buttonBulletedList.setOnClickListener(m_bulletedClickListener);
        m_buttonNumberedList.setOnClickListener(m_numberedClickListener);
        m_buttonMore.setOnClickListener(m_moreClickListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Click listeners are cleared on detach and set again in onAttachedToWindow.
        m_buttonUndo.setOnClickListener(null);
        m_buttonRedo.setOnClickListener(null);
        m_buttonBold.setOnClickListener(null);
        m_buttonItalic.setOnClickListener(null);
        m_buttonBulletedList.setOnClickListener(null);
        m_buttonNumberedList.setOnClickListener(null);
        m_buttonMore.setOnClickListener(null);

        // Must run before the field is cleared, because the removal goes through m_richTextView.
        m_richTextView.getEditorDisplay().removeEditorListener(m_editorEventListener);
        // A later attach looks the view up again by id.
        m_richTextView = null;
    }
}
