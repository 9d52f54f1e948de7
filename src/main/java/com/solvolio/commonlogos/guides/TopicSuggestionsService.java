/*
 * Fetches topic suggestions for a typed term from the library server's GetTopicSuggestions
 * endpoint. Each call builds one JSON request with the term as the "topic" query parameter and
 * reads the body into TopicSuggestionsDto. A WebServiceException yields null, while a missing body
 * or missing results yields an empty list, so callers can tell a failure apart from no matches.
 */
package com.solvolio.commonlogos.guides;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;

import java.util.Collections;
import java.util.List;

/**
Returns a list of suggested topics for a given term entered by the user.
*/
public final class TopicSuggestionsService extends ServiceBase
{
	/**
	Constructor
	*/
	public TopicSuggestionsService()
	{
		super();
	}

	/**
	Gets topic suggestions
	@param topic Typed topic
	@return The topic suggestions, or null if the request failed
	*/
	@Nullable
	public List<TopicSuggestionDto> getTopicSuggestions(String topic)
	{
		List<TopicSuggestionDto> suggestions = null;

		try
		{
			Uri.Builder uriBuilder = TOPIC_SUGGESTIONS_URI.buildUpon();
			// appendQueryParameter encodes the term, so spaces and symbols in user input are sent
			// safely.
			uriBuilder.appendQueryParameter("topic", topic);

			JsonWebServiceRequest<TopicSuggestionsDto> request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uriBuilder.build()), new TypeReference<TopicSuggestionsDto>() {});

			TopicSuggestionsDto response = request.getJsonResponse().getJsonContent();

			if (response != null)
			{
				suggestions = response.getResults();
			}
			
			// Covers a null response body; setResults already maps null results to an empty list.
			if (suggestions == null)
			{
				suggestions = Collections.emptyList();
			}
		}
		catch (WebServiceException e)
		{
			// On failure the stack trace is printed and suggestions is still null, which the
			// caller treats as a failed request.
			e.printStackTrace();
		}

		return suggestions;
	}

	//region Private implementation
	@KeepForProguard
	static final class TopicSuggestionsDto
	{
		public TopicSuggestionsDto()
		{
			m_results = Collections.emptyList();
		}

		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public List<TopicSuggestionDto> getResults()
		{
			return m_results;
		}

		public void setResults(List<TopicSuggestionDto> results)
		{
			// A null result list is replaced by an empty list, so getResults never returns null.
			m_results = results != null ? results : Collections.<TopicSuggestionDto>emptyList();
		}

		private List<TopicSuggestionDto> m_results;
	}

	/**
	 * Built once, when the class is initialized, from the secure library server base URI.
	 */
	private static final Uri TOPIC_SUGGESTIONS_URI = Uri.parse(LogosBaseUri.getBaseUri().libraryServerSecure + "guide/" + "GetTopicSuggestions");
	//endregion
}
