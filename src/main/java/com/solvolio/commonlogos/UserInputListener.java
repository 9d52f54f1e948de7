package com.solvolio.commonlogos;

import android.graphics.Rect;

/**
 * Helps a resource ask for user input of various hints and titles
 * in the form of a text input field.
 */
public interface UserInputListener
{
	/**
	 * The listener creates the field and decides where to show it, using the bounding rectangle
	 * and the given texts.
	 */
	ResourceViewTextInputFieldBase loadUserInputField(Rect boundingRectangle, String value, String title, String hint, String secondaryHint, boolean allowImages);

	void unloadUserInputField(ResourceViewTextInputFieldBase oldUserInputField);
}
