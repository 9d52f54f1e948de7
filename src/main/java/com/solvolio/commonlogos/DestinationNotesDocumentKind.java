/*
 * Names three destination-note choices, each with a string token; toString returns the token and
 * fromString maps it back, yielding null for a null or unknown token.
 */
package com.solvolio.commonlogos;

public enum DestinationNotesDocumentKind
{
	PALETTE_ASSOCIATED("PaletteAssociated"),
	MOST_RECENT("MostRecent"),
	USER_SPECIFIED("UserSpecified");

	public static DestinationNotesDocumentKind fromString(String token)
	{
		for (DestinationNotesDocumentKind value : DestinationNotesDocumentKind.values())
		{
			if (value.m_token.equals(token))
				return value;
		}
		return null;
	}

	private final String m_token;

	private DestinationNotesDocumentKind(String token)
	{
		m_token = token;
	}

	@Override
	public String toString()
	{
		return m_token;
	}
}
