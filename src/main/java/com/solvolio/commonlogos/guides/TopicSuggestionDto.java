package com.solvolio.commonlogos.guides;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StringUtility;

/**
A topic suggestion returned by the topic guide for a term entered by the user.
*/
@KeepForProguard
public final class TopicSuggestionDto
{

	/**
	 * NON_EMPTY leaves out empty strings when this object is serialized.
	 */
	@NonNull
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getMatchedTerm()
	{
		return m_matchedTerm;
	}

	/**
	Sets Matched term, or the term entered by the user.  null is interpreted as empty
	@param matchedTerm Matched Term
	*/
	public void setMatchedTerm(@Nullable String matchedTerm)
	{
		// Storing "" for null keeps the @NonNull getters true, and empty values are also what the
		// adapter and loadSuggestion get.
		m_matchedTerm = StringUtility.emptyIfNull(matchedTerm);
	}

	@NonNull
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getPrimaryLabel()
	{
		return m_primaryLabel;
	}

	/**
	Sets Primary label, or a human-readable term for a suggestion.  null is interpreted as empty
	@param primaryLabel Primary label
	*/
	public void setPrimaryLabel(@Nullable String primaryLabel)
	{
		m_primaryLabel = StringUtility.emptyIfNull(primaryLabel);
	}

	@NonNull
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getTopic()
	{
		return m_topic;
	}

	/**
	Sets Topic, or a serialized topic.  null is interpreted as empty
	@param topic Topic
	*/
	public void setTopic(@Nullable String topic)
	{
		m_topic = StringUtility.emptyIfNull(topic);
	}

	//region Private implementation
	TopicSuggestionDto()
	{
		// Every field starts empty, so a response that lacks a property still gives non-null
		// getters.
		m_primaryLabel = "";
		m_matchedTerm = "";
		m_topic = "";
	}

	private String m_primaryLabel;
	private String m_matchedTerm;
	private String m_topic;
	//endregion
}
