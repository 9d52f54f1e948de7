package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.documents.contracts.readingplan.NewReadingPlanResponse;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessions;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Reading plans web service client.
 */
@KeepForProguard
public final class ReadingPlanService extends ServiceBase {
	private static final String READING_PLANS_URI =
		LogosBaseUri.getBaseUri().readingPlansSyncService;
	private static final String TAG = "ReadingPlanService";
	private static final String DEFAULT_READING_PLAN_URI = "defaultReadingPlan/%1$s/%2$s";
	private static final String TEMPLATE_READING_PLAN_URI = "?templateId=%1$s";

	private static final String SESSION_INFO_URI = "plans/%s/sessions";

	/**
	 * Retrieves metadata and rich text information about reading plan sessions, to be used for displaying the
	 * plan once downloaded to the device.
	 *
	 * @param documentId downloadable id for the reading plan
	 * @param localResourceId encapsulating resource id
	 */
	public ReadingPlanSessions getSessionInfo(String documentId, String localResourceId) {

		// Returns null for a null or empty id, for failed requests, and for responses without
		// sessions.
		if (TextUtils.isEmpty(documentId)) {
			return null;
		}

		// The prefix is stripped so only the bare plan id goes into the path. 21 is the length of
		// "Document:ReadingPlan:".
		if (documentId.startsWith("Document:ReadingPlan:")) {
			documentId = documentId.substring(21);
		}

		try {
			// localResourceId is inserted without encoding.
			String queryParameters = String.format("?limit=10000&textRangesInclude=title,raw&createTextRanges=true&includeRawResource=true&resourceId=%s",
				localResourceId);

			String urlWithParameters = String.format(SESSION_INFO_URI, documentId) + queryParameters;
			Uri uri = Uri.parse(READING_PLANS_URI).buildUpon().appendEncodedPath(urlWithParameters).build();
			ReadingPlanSessions plan = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), ReadingPlanSessions.class).getJsonResponse().getJsonContent();

			return plan != null && plan.sessions != null ? plan : null;

		} catch (WebServiceException e) {
			Log.w(TAG, "Exception requesting session info for document=" + documentId + ", resource=" + localResourceId, e);
		}
		return null;
	}


	/**
	 * Gets a new ReadingPlan.
	 *
	 * @param resourceId resourceId for the user's reading plan resource
	 * @param start      the start date of the Reading Plan.
	 * @param templateId the templates id for which to generate the readingplan
	 * @return a new ReadingPlan.
	 */
	public NewReadingPlanResponse getNewReadingPlan(String resourceId, Date start, String templateId) {
		URI uri = makeReadingPlanURI(resourceId, start, templateId);

		return getReadingPlan(uri);
	}

	/**
	 * Gets a new default ReadingPlan.
	 *
	 * @param resourceId resourceId for the user's reading plan resource
	 * @param start      the start date of the Reading Plan.
	 * @return a new ReadingPlan.
	 */
	public NewReadingPlanResponse getDefaultReadingPlan(String resourceId, Date start) {
		URI uri = makeDefaultReadingPlanURI(resourceId, start);

		return getReadingPlan(uri);
	}

	/**
	 * Fetches a new Reading Plan based on the URI.
	 */
	private NewReadingPlanResponse getReadingPlan(URI uri) {
		try {
			WebServiceConnection connection = getOrCreateConnectionForUri(uri);
			JsonWebServiceRequest<NewReadingPlanResponse> request = JsonWebServiceRequest.create(connection, NewReadingPlanResponse.class);
			return request.getJsonResponse().getJsonContent();
		} catch (WebServiceException e) {
			Log.w(TAG, "Exception requesting default reading plan", e);
		}

		return null;
	}

	private URI makeDefaultReadingPlanURI(String resourceId, Date start) {
		String relativeUri = String.format(DEFAULT_READING_PLAN_URI,
			LibraryApiUtility.urlEncodeResourceId(resourceId),
			DateUtility.toDayString(start)
		);

		Uri uri = Uri.parse(LIBAPI_URL_BASE)
				.buildUpon()
				.appendEncodedPath(relativeUri)
				.build();

		return URI.create(uri.toString());
	}

	/**
	 * Builds the same URI as the default plan and appends the URL-encoded template query. If
	 * encoding fails, it falls back to the plain default-plan URI.
	 */
	private URI makeReadingPlanURI(String resourceId, Date start, String templateId) {
		String relativeUri = String.format(DEFAULT_READING_PLAN_URI,
			LibraryApiUtility.urlEncodeResourceId(resourceId),
			DateUtility.toDayString(start)
		);

		String templateSegment = "";
		try {
			// A null templateId makes URLEncoder throw NullPointerException, which is not caught
			// here.
			templateSegment += String.format(TEMPLATE_READING_PLAN_URI, URLEncoder.encode(templateId, "UTF-8"));
			relativeUri += templateSegment;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Error encoding template URI for templateId:" + templateId, e);
		}
		Uri uri = Uri.parse(LIBAPI_URL_BASE)
			.buildUpon()
			.appendEncodedPath(relativeUri)
			.build();

		return URI.create(uri.toString());
	}
}
