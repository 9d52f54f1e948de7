/*
 * Base for an input field laid over rendered resource content: a rect, the owning resource and
 * input ids, and the view that subclasses create in createEditText. Two fields are equal when the
 * resource id and input id both match; hashing on inputId alone stays consistent because equal
 * fields share it.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.io.Closeable;
import java.util.Objects;

public abstract class ResourceViewTextInputFieldBase implements Closeable
{
	public Rect rect;

	public String resourceId;
	public String resourceVersion;

	public String inputId;
	public View textView;

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}

		if(!(o instanceof ResourceViewTextInputFieldBase))
		{
			return false;
		}

		ResourceViewTextInputFieldBase that = (ResourceViewTextInputFieldBase)o;

		return Objects.equals(resourceId, that.resourceId) && Objects.equals(inputId, that.inputId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(inputId);
	}

	public abstract boolean update(ResourceViewTextInputFieldBase candidateInputField);

	/**
	 * Does nothing until createEditText has set the view and a rect exists; the rect is used as
	 * coordinates in the parent.
	 */
	public void layoutTextView()
	{
		if(textView != null && rect != null)
		{
			this.textView.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	public abstract void createEditText(Context context);
}
