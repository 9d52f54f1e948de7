/*
 * Carries a reading plan document id and a session index as a "ReadingPlan" embedded display URI.
 * create builds one from a parameter dictionary through the base class's load method, and loadCore
 * and saveCore read and write the DocumentId and SessionIndex keys.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;
import com.solvolio.utility.ParametersDictionary;

/// <summary>
/// Encapsulates a reading plan display URI.
/// </summary>
public class ReadingPlanEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri
{
	private String m_documentId;
	private Integer m_sessionIndex;

	public static ReadingPlanEmbeddedResourceDisplayUri create(ParametersDictionary parameters)
	{
		ReadingPlanEmbeddedResourceDisplayUri result = new ReadingPlanEmbeddedResourceDisplayUri();
		result.load(parameters);
		return result;
	}

	public ReadingPlanEmbeddedResourceDisplayUri(String documentId, int sessionIndex)
	{
		this();
		m_documentId = documentId;
		m_sessionIndex = sessionIndex;
	}

	private ReadingPlanEmbeddedResourceDisplayUri()
	{
		// Both the public constructor and create pass through here, so every instance has the
		// "ReadingPlan" kind.
		super("ReadingPlan");
	}

	public String getDocumentId()
	{
		return m_documentId;
	}

	public Integer getSessionIndex()
	{
		return m_sessionIndex;
	}

	@Override
	protected void loadCore(ParametersDictionary parameters)
	{
		m_documentId = parameters.get("DocumentId");
		// parseInt throws NumberFormatException when SessionIndex is missing or not an integer.
		m_sessionIndex = Integer.parseInt(parameters.get("SessionIndex"));
	}

	@Override
	protected void saveCore(ParametersDictionary parameters)
	{
		parameters.put("DocumentId", m_documentId);
		parameters.put("SessionIndex", String.valueOf(m_sessionIndex));
	}
}
