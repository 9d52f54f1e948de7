/*
 * Gives a popup note's id and its content as rich text.
 */
package com.solvolio.commonlogos.documents;

/**
 * A note shown in a popup over a resource.
 */
public interface IPopupNote
{
	String getNoteId();

	String getRichTextContent();
}
