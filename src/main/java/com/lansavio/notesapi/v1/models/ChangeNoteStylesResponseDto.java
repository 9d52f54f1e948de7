/*
 * Response with no fields; its Builder only constructs an empty instance.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Response for ChangeNoteStyles.
 */
public class ChangeNoteStylesResponseDto
{
	public ChangeNoteStylesResponseDto()
	{
	}

	public static class Builder
	{
		public ChangeNoteStylesResponseDto build()
		{
			return new ChangeNoteStylesResponseDto();
		}
	}
}
