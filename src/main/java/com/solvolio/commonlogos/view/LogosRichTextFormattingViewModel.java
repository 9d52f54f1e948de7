/*
 * Binds a formatting panel's controls to a LogosEditorDisplay. onCreateView adds the main page to
 * a ViewFlipper and wires each control to an editor call. It also registers a listener, so style
 * changes reported by the editor refresh the toggle states, list checkmarks and text-options
 * caption. A text-options page is pushed onto the flipper on demand and popped by backPressed. On
 * the main page, backPressed writes an edited hyperlink into the editor and then runs the dismiss
 * callback. close must be called afterwards to unregister the editor listener.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.RichTextResourceLink;
import com.solvolio.digitallibrary.SinaiEditorStyleSpecification;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextDataUtility;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.richtext.RichTextUtility;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.android.view.ToggleImageButton;

import java.io.Closeable;
import java.util.Arrays;

public class LogosRichTextFormattingViewModel implements Closeable
{
	private final Runnable m_dismissCallback;
	private final RunnableOfT<String> m_setTitleCallback;
	private final Context m_context;
	private final LogosEditorDisplay m_editorDisplay;

	private View m_view;
	private ViewFlipper m_viewFlipper;
	private Button m_buttonTextOptions;
	private ToggleImageButton m_buttonBold;
	private ToggleImageButton m_buttonItalic;
	private ToggleImageButton m_buttonSmallcaps;
	private ToggleImageButton m_buttonSuperscript;
	private ToggleImageButton m_buttonSubscript;
	private ToggleImageButton m_buttonAlignLeft;
	private ToggleImageButton m_buttonAlignCenter;
	private ToggleImageButton m_buttonAlignRight;
	private ImageButton m_buttonIndentDecrease;
	private ImageButton m_buttonIndentIncrease;
	private LinearLayout m_layoutParagraphStyles;
	private EditText m_editTextHyperlink;
	/**
	 * Becomes true on any edit of the hyperlink box after it is first filled; while it is false,
	 * commitHyperlink does nothing.
	 */
	private boolean m_hyperlinkChanged;

	/**
	 * Holds the model of the text-options page, and is non-null only while that page is on the
	 * flipper.
	 */
	private LogosRichTextTextOptionsViewModel m_textOptionsModel;
	/**
	 * Kept so close removes the same listener that onCreateView added.
	 */
	private LogosEditorDisplay.EditorEventListener m_editorEventListener;

	public LogosRichTextFormattingViewModel(Context context, LogosEditorDisplay editorDisplay, Runnable dismissCallback, RunnableOfT<String> setTitleCallback)
	{
		m_context = context;
		m_editorDisplay = editorDisplay;
		m_dismissCallback = dismissCallback;
		m_setTitleCallback = setTitleCallback;
	}

	protected void onCreateView(final Context context, final LayoutInflater inflater, ViewGroup container)
	{
		// The view is inflated detached and then added explicitly, so it becomes a flipper child.
		// backPressed later recognises the main page by comparing the current child with m_view.
		m_view = inflater.inflate(R.layout.rich_text_formatting, container, false);
		container.addView(m_view);

		m_setTitleCallback.run(context.getString(R.string.rich_text_formatting_title));

		// The container handed in must be a ViewFlipper, or this cast throws.
		m_viewFlipper = (ViewFlipper)container;

		m_buttonTextOptions = (Button)container.findViewById(R.id.rich_text_formatting_text_options);
		m_buttonTextOptions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each click builds a fresh text-options model whose page is appended to the
				// flipper, then shows the next child. backPressed removes that last child again.
				m_textOptionsModel = new LogosRichTextTextOptionsViewModel(m_editorDisplay);
				m_textOptionsModel.onCreateView(context, inflater, m_viewFlipper);
				m_viewFlipper.showNext();

				m_setTitleCallback.run(context.getString(R.string.rich_text_formatting_text_options_title));
			}
		});

		m_buttonBold = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_bold);
		m_buttonBold.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setStyleValue(LogosEditorDisplay.EStyleType.EStyleType_Bold, LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle);
			}
		});

		m_buttonItalic = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_italic);
		m_buttonItalic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setStyleValue(LogosEditorDisplay.EStyleType.EStyleType_Italic, LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle);
			}
		});

		m_buttonSmallcaps = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_smallcaps);
		m_buttonSmallcaps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setStyleValue(LogosEditorDisplay.EStyleType.EStyleType_SmallCaps, LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle);
			}
		});

		// Subscript and superscript go through toggleSuperscriptSubscript, so turning one on
		// clears the other.
		m_buttonSubscript = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_subscript);
		m_buttonSubscript.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleSuperscriptSubscript(false);
			}
		});

		m_buttonSuperscript = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_superscript);
		m_buttonSuperscript.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleSuperscriptSubscript(true);
			}
		});

		m_buttonAlignLeft = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_align_left);
		m_buttonAlignLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setParagraphAlignment(LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Left);
			}
		});

		m_buttonAlignCenter = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_align_center);
		m_buttonAlignCenter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setParagraphAlignment(LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Center);
			}
		});

		m_buttonAlignRight = (ToggleImageButton)container.findViewById(R.id.rich_text_formatting_align_right);
		m_buttonAlignRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setParagraphAlignment(LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Right);
			}
		});

		m_buttonIndentDecrease = (ImageButton)container.findViewById(R.id.rich_text_formatting_indent_decrease);
		m_buttonIndentDecrease.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setStyleValue(LogosEditorDisplay.EStyleType.EStyleType_ParagraphIndent, LogosEditorDisplay.EContextualModifier.EContextualModifier_Decrement);
			}
		});

		m_buttonIndentIncrease = (ImageButton)container.findViewById(R.id.rich_text_formatting_indent_increase);
		m_buttonIndentIncrease.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.setStyleValue(LogosEditorDisplay.EStyleType.EStyleType_ParagraphIndent, LogosEditorDisplay.EContextualModifier.EContextualModifier_Increment);
			}
		});

		m_layoutParagraphStyles = (LinearLayout)container.findViewById(R.id.rich_text_formatting_paragraph_styles);
		// One checkable row per list style. The row's tag holds the enum value, which
		// updateParagraphListStyleItems matches against the editor's current style.
		for (final Pair<LogosEditorDisplay.EParagraphListStyle, String> style : Lists.newArrayList(
			Pair.create(LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_None, context.getString(R.string.rich_text_formatting_normal_paragraph)),
			Pair.create(LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Bulleted, context.getString(R.string.rich_text_formatting_bulleted_list)),
			Pair.create(LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Numbered, context.getString(R.string.rich_text_formatting_numbered_list))))
		{
			View button = inflater.inflate(R.layout.checked_list_item, null);
			button.setTag(style.first);
			TextView text1 = (TextView)button.findViewById(android.R.id.text1);
			text1.setText(style.second);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					m_editorDisplay.setParagraphListStyle(style.first);
					// Re-reads the editor's styles right after setting the list style, so the
					// checkmark moves to the clicked row.
					updateParagraphListStyleItems(m_editorDisplay.getStyles());
				}
			});
			m_layoutParagraphStyles.addView(button);
		}

		// Syncs all controls to the editor once before the listener is registered; after that the
		// listener keeps them current.
		updateStyles(m_editorDisplay.getStyles());

		m_editTextHyperlink = (EditText)container.findViewById(R.id.rich_text_formatting_hyperlink);
		m_editTextHyperlink.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit marks the link as changed, so commitHyperlink rewrites the link on
				// close; the mark left by setText in updateHyperlink below is cleared after it.
				m_hyperlinkChanged = true;
			}
		});

		updateHyperlink();
		m_hyperlinkChanged = false;

		View clearButton = container.findViewById(R.id.rich_text_formatting_clear);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_editorDisplay.clearFormatting();
			}
		});

		// Only style changes affect this panel; the other editor events are ignored.
		m_editorEventListener = new LogosEditorDisplay.EditorEventListener()
		{
			@Override
			public void onStyleValuesChanged(LogosEditorDisplay editorDisplay)
			{
				updateStyles(editorDisplay.getStyles());
			}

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

			@Override
			public void onUndoRedoChanged(LogosEditorDisplay editorDisplay)
			{
			}
		};
		m_editorDisplay.addEditorListener(m_editorEventListener);
	}

	@Override
	public void close()
	{
		m_editorDisplay.removeEditorListener(m_editorEventListener);
	}

	public void backPressed()
	{
		// The main page is told apart from the text-options page by the identity of the flipper's
		// current child.
		if (m_viewFlipper.getCurrentView().equals(m_view))
		{
			// this is the main form

			commitHyperlink();
			m_dismissCallback.run();
		}
		else
		{
			// this is the text options

			Preconditions.checkState(m_textOptionsModel != null);

			// The previous page is shown first, so the view removed next is no longer the current
			// one. For example, children [main, options] at index 1 move to index 0, and removing
			// index 1 leaves [main].
			m_viewFlipper.showPrevious();
			m_viewFlipper.removeViewAt(m_viewFlipper.getChildCount() - 1);
			m_textOptionsModel = null;

			m_setTitleCallback.run(m_context.getString(R.string.rich_text_formatting_title));
			// The caption is rebuilt because the text-options page may have changed the font or
			// size.
			updateTextOptionsCaption(m_editorDisplay.getStyles());
		}
	}

	private void updateStyles(SinaiEditorStyleSpecification spec)
	{
		updateTextOptionsCaption(spec);

		updateParagraphListStyleItems(spec);

		// Exactly one alignment button ends up checked when the alignment is left, center or
		// right; none is checked for any other value.
		m_buttonAlignLeft.setChecked(spec.getParagraphAlignment() == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Left);
		m_buttonAlignCenter.setChecked(spec.getParagraphAlignment() == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Center);
		m_buttonAlignRight.setChecked(spec.getParagraphAlignment() == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Right);

		m_buttonBold.setChecked(spec.isBold());
		m_buttonItalic.setChecked(spec.isItalic());
		m_buttonSmallcaps.setChecked(spec.isSmallCaps());
		m_buttonSuperscript.setChecked(spec.isSuperscript());
		m_buttonSubscript.setChecked(spec.isSubscript());
	}

	private void updateParagraphListStyleItems(SinaiEditorStyleSpecification spec)
	{
		LogosEditorDisplay.EParagraphListStyle listStyle = spec.getParagraphListStyle();
		for (int childIndex = 0; childIndex < m_layoutParagraphStyles.getChildCount(); ++childIndex)
		{
			View view = m_layoutParagraphStyles.getChildAt(childIndex);
			// Enum values are compared by identity; the row whose tag equals the current list
			// style shows its checkmark and all the others hide theirs.
			if (((LogosEditorDisplay.EParagraphListStyle)view.getTag()) == listStyle)
				view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.checkmark).setVisibility(View.GONE);
		}
	}

	private void updateTextOptionsCaption(SinaiEditorStyleSpecification spec)
	{
		// For example, a size of 12 with a font title "Serif" gives "12 pt Serif". When
		// getTitleForFontName returns null, the caption is just "12 pt".
		String caption = spec.getFontSize() + " pt";

		String title = LogosRichTextTextOptionsViewModel.getTitleForFontName(m_context, spec.getFont());
		if (title != null)
			caption = caption + " " + title;

		m_buttonTextOptions.setText(caption);
	}

	private void updateHyperlink()
	{
		// A Scripture reference link is shown as locale plain text, and other links as their URI
		// string. When neither yields a description, the hyperlink box is left unchanged.
		RichTextData richText = parseRichTextLinkXml(m_editorDisplay.getRichTextXmlLinks());
		String description = null;
		RichTextReference displayedRtReferenceLink = (richText instanceof RichTextReference) ? (RichTextReference)richText : null;
		IDataTypeReference reference;
		// if the selection contains a Scripture link, display the reference instead of a URI
		if (displayedRtReferenceLink != null && (reference = displayedRtReferenceLink.reference) != null && reference instanceof IBibleReference)
		{
			description = reference.renderCurrentLocalePlainText();
		}
		else if (RichTextUtility.isLink(richText))
		{
			Uri uri = RichTextDataUtility.tryCreateUri(richText);
			if (uri != null)
				description = uri.toString();
		}
		if (description != null)
		{
			m_editTextHyperlink.setText(description);
		}
	}

	private void commitHyperlink()
	{
		if (!m_hyperlinkChanged)
			return;

		// A separate two-element copy, so the selection to restore stays fixed while the editor's
		// selection is moved below.
		int[] originalSelection = Arrays.copyOf(m_editorDisplay.getSelection(), 2);
		int[] selection = originalSelection;

		// With only a caret, a double tap is simulated at the cursor's left edge and halfway down
		// its rect, and the selection that results is read back. For example, a rect with top 100
		// and bottom 140 gives y = 120.
		if (selection[0] == selection[1])
		{
			// no selection

			Rect rect = new Rect();
			m_editorDisplay.getCursorRect(rect);
			m_editorDisplay.handleTouch(rect.left, (rect.top + rect.bottom) / 2, LogosEditorDisplay.TouchReason.DoubleClick);
			selection = Arrays.copyOf(m_editorDisplay.getSelection(), 2);
		}

		// Existing links are cleared before anything is applied, so an emptied hyperlink box, or
		// text that converts to no link, just removes the link.
		m_editorDisplay.clearRichTextXmlLinks();

		String hyperlinkText = m_editTextHyperlink.getText().toString();
		if (!Strings.isNullOrEmpty(hyperlinkText))
		{
			RichTextData richText = convertHyperlinkToRichTextData(hyperlinkText);
			if (richText != null)
			{
				// With a range, the link goes on the selected text and no display text is passed.
				// If the range is still empty after the double tap, the typed text is passed along
				// with the link instead.
				if (selection[0] != selection[1])
				{
					m_editorDisplay.setSelection(selection[0], selection[1]);
					hyperlinkText = "";
				}
				String newHyperlinkXml = richText.toString();
				m_editorDisplay.applyOrAddRichTextXmlLinks(newHyperlinkXml, hyperlinkText);
			}
		}

		// restore the selection the user had before committing
		if (selection[0] != selection[1])
			m_editorDisplay.setSelection(originalSelection[0], originalSelection[1]);

		// Cleared so a later back press does not write the same link again.
		m_hyperlinkChanged = false;
	}

	/**
	 * Subscript is always set before superscript. With superscript true, subscript is cleared and
	 * superscript toggled; with false, subscript is toggled and superscript cleared.
	 */
	private void toggleSuperscriptSubscript(boolean superscript)
	{
		m_editorDisplay.setStyleValue(
			LogosEditorDisplay.EStyleType.EStyleType_Subscript,
			superscript ? LogosEditorDisplay.EContextualModifier.EContextualModifier_Clear : LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle);
		m_editorDisplay.setStyleValue(
			LogosEditorDisplay.EStyleType.EStyleType_Superscript,
			superscript ? LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle : LogosEditorDisplay.EContextualModifier.EContextualModifier_Clear);
	}

	/**
	 * Returns the first link element in the XML fragment. It returns null for null or empty XML,
	 * or when no element is a link.
	 */
	private static RichTextData parseRichTextLinkXml(String xml)
	{
		if (Strings.isNullOrEmpty(xml))
			return null;

		RichTextSerializer outputSerializer = ResourceRichTextUtility.getDefaultResourceSerializer();
		RichTextSerializer.OutputInfo outputInfo = new RichTextSerializer.OutputInfo();
		for (RichTextElement element : outputSerializer.readRichTextFromXmlFragment(xml, outputInfo))
		{
			if (RichTextUtility.isLink(element))
				return (RichTextData)element;
		}
		return null;
	}

	private static RichTextData convertHyperlinkToRichTextData(String hyperlinkString)
	{
		if (hyperlinkString == null)
			throw new IllegalArgumentException("input");

		// First try to parse this as a scripture reference.

		IDataTypeReference richTextReference = CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo().parseReference(hyperlinkString);
		RichTextData richText = null;
		if (richTextReference != null)
		{
			RichTextReference richTextReferenceLink = new RichTextReference();
			richTextReferenceLink.reference = richTextReference;
			richTextReferenceLink.isLink = true;
			richText = richTextReferenceLink;
		}

		// Otherwise, try to create a link from this string as a URI.
		if (richText == null)
		{
			Uri uri = null;
			if (UriUtility.createFromString(hyperlinkString) != null)
			{
				Uri newUri = Uri.parse(hyperlinkString);
				if (RichTextUtility.isValidRichTextUri(newUri))
				{
					uri = newUri;
				}
			}
			if (uri == null)
			{
				// try again with http://
				hyperlinkString = "http://" + hyperlinkString;
				if (UriUtility.createFromString(hyperlinkString) != null)
				{
					Uri newUri = Uri.parse(hyperlinkString);
					if (RichTextUtility.isValidRichTextUri(newUri))
					{
						uri = newUri;
					}
				}
			}
			if (uri != null)
			{
				richText = uriToRichTextLink(uri);
			}
		}
		return richText;
	}

	/**
	 * A ref URI that carries a reference becomes a resource link when its data type is hidden, and
	 * a reference link otherwise. A res URI becomes a resource link with all of its parts copied.
	 * Any other absolute URI becomes a plain URI link.
	 */
	private static RichTextData uriToRichTextLink(Uri richTextUri)
	{
		LogosRefUri logosRefUri = LogosRefUri.tryCreate(richTextUri);
		if (logosRefUri != null && logosRefUri.getReference() != null)
		{
			if (logosRefUri.getReference().getDataType().isHidden())
			{
				RichTextResourceLink richTextResourceLink = new RichTextResourceLink();
				richTextResourceLink.reference = logosRefUri.getReference();
				richTextResourceLink.isLink = true;
				return richTextResourceLink;
			}
			else
			{
				RichTextReference richTextReference = new RichTextReference();
				richTextReference.reference = logosRefUri.getReference();
				richTextReference.isLink = true;
				return richTextReference;
			}
		}

		LogosResUri logosResUri = LogosResUri.tryCreate(richTextUri);
		if (logosResUri != null)
		{
			RichTextResourceLink richTextResourceLink = new RichTextResourceLink();
			richTextResourceLink.resourceId = logosResUri.getResourceId();
			richTextResourceLink.reference = logosResUri.getReference();
			richTextResourceLink.headword = logosResUri.getHeadword();
			richTextResourceLink.overrideReference = logosResUri.getOverrideReference();
			richTextResourceLink.article = logosResUri.getArticle();
			richTextResourceLink.position = logosResUri.getPosition();
			richTextResourceLink.offset = logosResUri.getOffset();
			richTextResourceLink.isLink = true;
			return richTextResourceLink;
		}

		// A relative or null URI produces no link, so convertHyperlinkToRichTextData returns null
		// and commitHyperlink applies nothing.
		if (richTextUri != null && richTextUri.isAbsolute())
		{
			RichTextUriLink richTextUriLink = new RichTextUriLink();
			richTextUriLink.setUri(richTextUri);
			return richTextUriLink;
		}

		return null;
	}
}
