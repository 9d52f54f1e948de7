/*
 * Carries a note id inside an embedded resource display URI of kind "Note". loadCore reads the id
 * from the parameters dictionary under the "NoteId" key, and saveCore writes it back under the
 * same key. The static create fills a blank instance through the base load, while the public
 * constructor sets the id directly.
 */
package com.solvolio.commonlogos.notes;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;
import com.solvolio.utility.ParametersDictionary;

public final class NoteEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri
{
	public static NoteEmbeddedResourceDisplayUri create(ParametersDictionary parameters)
	{
		NoteEmbeddedResourceDisplayUri uri = new NoteEmbeddedResourceDisplayUri();
		uri.load(parameters);
		return uri;
	}

	public NoteEmbeddedResourceDisplayUri(String noteId) 
	{
		this();
		m_noteId = noteId;
	}
	
	@Override
	protected void loadCore(ParametersDictionary parameters)
	{
		m_noteId = parameters.get("NoteId");
	}

	@Override
	protected void saveCore(ParametersDictionary parameters)
	{
		parameters.put("NoteId", m_noteId);
	}
	
	/**
	 * @return the noteId
	 */
	public String getNoteId()
	{
		return m_noteId;
	}

	/**
	 * The constructor is private, so the "Note" kind given to the base class is fixed and callers
	 * must go through create or the id constructor.
	 */
	private NoteEmbeddedResourceDisplayUri()
	{
		super("Note");
	}
	
	private String m_noteId;
}
