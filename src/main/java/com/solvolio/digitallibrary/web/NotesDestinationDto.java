/*
 * Carries only an integer id, which is 0 until assigned.
 */
package com.solvolio.digitallibrary.web;

public final class NotesDestinationDto
{
	public int id;
}
