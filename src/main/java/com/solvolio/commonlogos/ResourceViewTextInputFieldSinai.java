/*
 * Input field whose view is a non-focusable rich text view that passes taps to a supplied click
 * listener; the view is tagged with this field so the listener can find it. update merges a newly
 * reported field into this tracked one, and close detaches the listener and the tag.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.view.View;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.view.LogosRichTextView;

public class ResourceViewTextInputFieldSinai extends ResourceViewTextInputFieldBase
{
	/**
	 * Text as supplied by the resource; update replaces it only while isModified is false.
	 */
	public String unModifiedText;
	private final View.OnClickListener m_clickListener;

	public boolean isModified;
	public String hintText;
	public boolean multiline;

	public ResourceViewTextInputFieldSinai(View.OnClickListener clickListener)
	{
		m_clickListener = clickListener;
	}

	@Override
	public void createEditText(Context context)
	{
		// Focus is disabled in both modes, so the view never takes focus itself; interaction comes
		// through the click listener.
		LogosRichTextView textView = new LogosRichTextView(context, null,
				com.solvolio.sharedresourcedisplay.R.attr.editLogosRichTextInputFieldStyle);

		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		textView.setRichText(unModifiedText);
		textView.setSettings(LogosServices.getSettingsModel(context.getApplicationContext()));
		textView.setHintText(hintText);
		textView.setTag(this);

		if(m_clickListener != null)
		{
			textView.setOnClickListener(m_clickListener);
		}

		this.textView = textView;
	}

	/**
	 * Returns true when the rect changed, which the caller turns into a layout request. The
	 * candidate is cast, so it must be this same subclass or a ClassCastException is thrown. For
	 * example, with the same rect and unmodified text that differs from the candidate's, the text
	 * is replaced but false is returned.
	 */
	@Override
	public boolean update(ResourceViewTextInputFieldBase candidateInputField)
	{
		boolean shouldUpdatePosition = false;
		if(!this.rect.equals(candidateInputField.rect))
		{
			shouldUpdatePosition = true;
			this.rect = candidateInputField.rect;
		}

		ResourceViewTextInputFieldSinai candidateSinaiInputField = (ResourceViewTextInputFieldSinai)candidateInputField;

		// Text the user has modified is kept
		if(!isModified && !Objects.equal(unModifiedText, candidateSinaiInputField.unModifiedText))
		{
			unModifiedText = candidateSinaiInputField.unModifiedText;
			((LogosRichTextView)textView).setRichText(candidateSinaiInputField.unModifiedText);
		}

		return shouldUpdatePosition;
	}

	/**
	 * Only drops references: the view stays in any parent it was added to, and textView is null
	 * afterward, so layoutTextView does nothing.
	 */
	@Override
	public void close()
	{
		if(textView != null)
		{
			if(m_clickListener != null)
			{
				textView.setOnClickListener(null);
			}

			textView.setTag(null);
		}

		textView = null;
	}
}
