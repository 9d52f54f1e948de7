/*
 * Reads Proclaim groups through AccountService and talks to the Proclaim on-air endpoints: listing
 * live presentations, reading a presentation's signals, and putting or deleting a survey vote. The
 * group methods open a new AccountService per call and close it before returning. The on-air
 * methods build each URL from PROCLAIM_URL_BASE with appendPath, so each id is encoded as a single
 * path segment, and they catch WebServiceException, log it, and return null or nothing.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.accounts.GroupKind;
import com.solvolio.documents.contracts.accounts.GroupResults;
import com.solvolio.documents.contracts.proclaim.OnAirPresentationDto;
import com.solvolio.documents.contracts.proclaim.OnAirPresentationsDto;
import com.solvolio.documents.contracts.proclaim.SignalsDto;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.util.EnumSet;
import java.util.List;

public class ProclaimService extends ServiceBase {
	private static final String TAG = ProclaimService.class.getName();

	public Group getGroup(String id) {
		AccountService accountService = new AccountService();
		Group group = accountService.getGroup(id);
		accountService.close();

		return group;
	}

	/**
	 * A null or empty filter lists groups created by the current user; a non-empty filter drops
	 * the creator limit and searches by that text instead. Both cases ask only for groups of kind
	 * PROCLAIM, paged by start and count.
	 */
	public List<Group> getGroups(String filter, int start, int count) {
		AccountService accountService = new AccountService();

		Integer creatorId = null;
		if (StringUtility.isNullOrEmpty(filter))
			creatorId = Integer.valueOf(OurAccountManager.getInstance().getUserId());

		GroupResults results = accountService.getGroups(
			creatorId,
			null,
			StringUtility.isNullOrEmpty(filter) ? null : filter,
			null,
			start,
			count,
			null,
			null,
			EnumSet.of(GroupKind.PROCLAIM));

		accountService.close();

		// Null results give a null list rather than an empty one, after the service has already
		// been closed.
		return results != null ? results.groups : null;
	}

	/**
	 * Read once when the class loads, so every request uses the base URI in effect at that time.
	 */
	private static final String PROCLAIM_URL_BASE = LogosBaseUri.getBaseUri().proclaimService;

	/**
	 * ownership=Any is always sent. The location filter is added only when both coordinates are
	 * given, with a fixed 1000-metre radius, and groupIds [3, 7] go out as groupIds=3,7, while a
	 * null list sends no group filter.
	 */
	public List<OnAirPresentationDto> getPresentations(Double latitude, Double longatude, List<Long> groupIds) {
		try {
			Uri.Builder builder = Uri.parse(PROCLAIM_URL_BASE).buildUpon().appendPath("onair")
					.appendQueryParameter("ownership", "Any");

			if (latitude != null && longatude != null) {
				builder.appendQueryParameter("latitude", String.valueOf(latitude));
				builder.appendQueryParameter("longitude", String.valueOf(longatude));
				builder.appendQueryParameter("meters", "1000");
			}

			if (groupIds != null)
				builder.appendQueryParameter("groupIds", StringUtility.join(groupIds, ","));

			String queryPath = builder.toString();
			Log.d(TAG, "Making request: " + queryPath);
			JsonWebServiceRequest<OnAirPresentationsDto> webServiceRequest = JsonWebServiceRequest.create(
				getOrCreateConnectionForUri(queryPath),
				OnAirPresentationsDto.class);
			OnAirPresentationsDto presentations = webServiceRequest.getJsonResponse().getJsonContent();
			return (presentations != null) ? presentations.onAir : null;
		}
		catch (WebServiceException e) {
			Log.e(TAG, "getPresentations failed", e);
		}

		return null;
	}

	public SignalsDto getSignals(String onAirIdString) {
		try {
			String queryPath = Uri.parse(PROCLAIM_URL_BASE).buildUpon().appendPath("onair").appendPath(onAirIdString)
					.appendPath("signals").toString();
			Log.d(TAG, "Making request: " + queryPath);
			WebServiceConnection connection = getOrCreateConnectionForUri(queryPath);
			// Only the signals request carries this version header; the other on-air calls send
			// none.
			connection.addHeader("x-proclaimservices-version", "2");
			JsonWebServiceRequest<SignalsDto> webServiceRequest = JsonWebServiceRequest.create(
				connection,
				SignalsDto.class);
			return webServiceRequest.getJsonResponse().getJsonContent();

		}
		catch (WebServiceException e) {
			Log.e(TAG, "getSignals failed", e);
		}

		return null;
	}

	/**
	 * Sends a PUT with a JSON body holding the token's string form and the chosen index; the
	 * status code is only logged, so callers cannot tell a rejected vote from an accepted one.
	 */
	public void sendSurveyVote(String onAirIdString, String signalIdString, Object voteTokenObject, int voteIndex) {
		try {
			String queryPath = Uri.parse(PROCLAIM_URL_BASE).buildUpon().appendPath("onair").appendPath(onAirIdString)
					.appendPath("surveys").appendPath(signalIdString).appendPath("votes").toString();
			JsonWebServiceRequest<Void> webServiceRequest = JsonWebServiceRequest.create(getOrCreateConnectionForUri(queryPath));

			SurveyVoteDto postDto = new SurveyVoteDto();
			postDto.voteIndex = voteIndex;
			postDto.voteToken = voteTokenObject.toString();

			int statusCode = webServiceRequest.setRequestMethod(WebServiceConnection.RequestMethodPut)
					.setJsonContent(postDto).getResponse().getStatusCode();

			Log.d(TAG, "Making request: " + queryPath + " returned statusCode=" + statusCode);
		}
		catch (WebServiceException e) {
			Log.e(TAG, "sendSurveyVote failed", e);
		}
	}

	/**
	 * Uses the token's string form as the last path segment and sends a DELETE with no body; as in
	 * sendSurveyVote, the status is only logged.
	 */
	public void deleteSurveyVote(String onAirIdString, String signalIdString, Object voteTokenObject) {
		try {
			String queryPath = Uri.parse(PROCLAIM_URL_BASE).buildUpon().appendPath("onair").appendPath(onAirIdString)
					.appendPath("surveys").appendPath(signalIdString).appendPath("votes")
					.appendPath(voteTokenObject.toString()).toString();
			JsonWebServiceRequest<Void> webServiceRequest = JsonWebServiceRequest.create(getOrCreateConnectionForUri(queryPath));

			int statusCode = webServiceRequest.setRequestMethod(WebServiceConnection.RequestMethodDelete)
					.getResponse().getStatusCode();

			Log.d(TAG, "Making request: " + queryPath + " returned statusCode=" + statusCode);
		}
		catch (WebServiceException e) {
			Log.e(TAG, "deleteSurveyVote failed", e);
		}
	}

	/**
	 * JSON body for sendSurveyVote; its two public fields are what get serialized.
	 */
	@SuppressWarnings("UnusedDeclaration")
	protected class SurveyVoteDto {
		public String voteToken;
		public int voteIndex;
	}
}
