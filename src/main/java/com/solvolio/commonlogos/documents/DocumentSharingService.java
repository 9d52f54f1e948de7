/*
 * Makes the single PUT request that attaches a document to a group. startCollaboration builds a
 * documents/{id}?rev= URI under the documentSharingService base address and sends a
 * DocumentChangeSetDto that names the group. It turns the response's status code into a
 * CollaborationResult, and a failure status is logged rather than thrown.
 */
package com.solvolio.commonlogos.documents;

import android.net.Uri;
import android.util.Log;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.documents.contracts.documentsharing.DocumentChangeSetDto;
import com.solvolio.documents.contracts.documentsharing.GroupDocumentDto;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

/**
 * Client of the document sharing service, which shares a user's synced document with a group.
 */
public final class DocumentSharingService extends ServiceBase
{
	private static final String TAG = "DocumentSharingService";

	/**
	 * Outcome of a sharing request.
	 */
	public static final class CollaborationResult
	{
		private final boolean m_succeeded;

		/**
		 * Package-private, so only this package creates results.
		 */
		CollaborationResult(boolean succeeded)
		{
			m_succeeded = succeeded;
		}

		public boolean hasSucceeded()
		{
			return m_succeeded;
		}
	}

	/**
	 * Connects the document, at the given synced revision, to the group, so that its members
	 * share it. The id is the document id without its "Document:Kind:" prefix.
	 */
	public CollaborationResult startCollaboration(String documentId, long revision, String groupId) throws WebServiceException
	{
		// appendPath encodes the id as a single path segment; for example, id "abc" at revision 7
		// gives .../documents/abc?rev=7.
		Uri uri = Uri.parse(LogosBaseUri.getBaseUri().documentSharingService).buildUpon()
				.appendPath("documents")
				.appendPath(documentId)
				.appendQueryParameter("rev", String.valueOf(revision))
				.build();

		JsonWebServiceRequest<GroupDocumentDto> request =
				JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), GroupDocumentDto.class);
		request.setRequestMethod(WebServiceConnection.RequestMethodPut);
		// The body names only the group; its second field is sent as null.
		request.setJsonContent(new DocumentChangeSetDto(groupId, null));

		JsonWebServiceResponse<GroupDocumentDto> response = request.getJsonResponse();
		int statusCode = response.getStatusCode();
		// Any 2xx status counts as success: 204 gives true, while 409 gives false and logs a
		// warning.
		boolean succeeded = statusCode >= 200 && statusCode < 300;
		if (!succeeded)
			Log.w(TAG, "Sharing document " + documentId + " with group " + groupId + " failed with status " + statusCode);

		return new CollaborationResult(succeeded);
	}
}
