/*
 * Talks to the license service named by LogosBaseUri. getLicensesFile downloads the account's
 * license file, from a separate path for demo users, into a temporary file. It uses If-None-Match
 * so an unchanged file is not sent again. That method opens its own connection and closes it in a
 * finally block. checkForLicenses asks which of a list of resource ids are licensed and keeps the
 * caller's order.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.List;

public final class LicenseService extends ServiceBase
{
	@KeepForProguard
	private static final class LicenseDto
	{
		@JsonProperty("resourceId")
		String ResourceId;
	}

	@KeepForProguard
	private static final class LicensesDto
	{
		@JsonProperty("licenses")
		List<LicenseDto> Licenses;
	}

	private static final String DEVICEID_PARAM_NAME = "deviceId";
	private static final String LICENSES_FILE_PATH = "licensesfile";
	private static final String DEMOUSER_LICENSES_FILE_PATH = "alllicensesfile";
	private static final String TEMP_LICENSES_NAME = "licenses.tmp";
	private static final String TAG = LicenseService.class.getName();

	/**
	 * The result encodes the outcome. On 200 it is success with the temp file and the new ETag. On
	 * 304 it is success with a null pair, meaning the file is unchanged. On 204 it is not-success
	 * with a null pair. Any other status or a WebServiceException gives TryResult.getFailed().
	 * deviceId is sent only when it is positive.
	 */
	public TryResult<Pair<File,String>> getLicensesFile(String currentEtag, int deviceId, File saveDirectory)
	{
		verifyNotClosed();
		WebServiceConnection connection = null;

		try
		{
			boolean isDemoUser = LogosServices.getUserManager(ApplicationUtility.getApplicationContext()).isDemoUser();
			Uri.Builder uriBuilder = Uri.parse(LogosBaseUri.getBaseUri().licenseService).buildUpon().appendPath(isDemoUser ? DEMOUSER_LICENSES_FILE_PATH : LICENSES_FILE_PATH);

			if (deviceId > 0)
				uriBuilder.appendQueryParameter(DEVICEID_PARAM_NAME, String.valueOf(deviceId));

			connection = WebServiceConnection.open(uriBuilder.build().toString());
			// The Accept header requests version 2 of the license media type, and the request
			// carries the authorization header.
			connection.addHeader("Accept", "application/vnd.lansavio.libronix.licenses;v=2").addAuthorizationHeader();

			if (currentEtag != null)
				connection.addIfNoneMatchHeader(currentEtag);

			int statusCode = connection.getResponseCode();
			switch(statusCode)
			{
				case 200:
					// The temp file name is fixed, so every download writes to the same path in
					// saveDirectory. Turning it into the real license file is left to the caller.
					File tmpLicensesFile = new File(saveDirectory, TEMP_LICENSES_NAME);
					BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
					FileUtility.writeFile(tmpLicensesFile, inputStream);
					StreamUtility.closeQuietly(inputStream);
					// The ETag is read before the finally block closes the connection.
					return TryResult.create(true, Pair.create(tmpLicensesFile,connection.getResponseEtag()));
				case 204:
					return TryResult.create(false, (Pair<File,String>)null);
				case 304:
					return TryResult.create(true, (Pair<File,String>)null);
				default:
					return TryResult.getFailed();
			}
		}
		catch (WebServiceException e)
		{
			Log.e(TAG,"Error requesting getLicensesFile",e);
		}
		finally
		{
			if (connection != null)
				connection.close();
		}

		return TryResult.getFailed();
	}

	/**
	 * Returns the requested ids that appear in the server's license list, in input order, with
	 * duplicates in the input kept. Returns null on failure, on a null response or body, or when
	 * the body has no license list. Unlike the other service calls, this method does not call
	 * verifyNotClosed.
	 */
	public List<String> checkForLicenses(final List<String> resourceIds)
	{
		try
		{
			Uri.Builder uriBuilder = Uri.parse(LogosBaseUri.getBaseUri().licenseService).buildUpon().appendPath("licenses");
			uriBuilder.appendQueryParameter("resourceIds", StringUtility.join(resourceIds,","));

			// The anonymous TypeReference subclass keeps the generic target type available to
			// Jackson at runtime.
			JsonWebServiceRequest<LicensesDto> request =
					JsonWebServiceRequest.create(getOrCreateConnectionForUri(uriBuilder.build().toString()),
							new TypeReference<LicensesDto>()
							{
							});

			JsonWebServiceResponse<LicensesDto> response = request.getJsonResponse();

			if (response != null)
			{
				LicensesDto licensesResponse = response.getJsonContent();
				if (licensesResponse != null)
				{
					List<String> result = null;
					if (licensesResponse.Licenses != null)
					{
						result = Lists.newArrayList();
						// A nested scan that stops at the first match per id. Its cost grows with
						// the product of both list sizes.
						for (String resourceId : resourceIds)
						{
							for (LicenseDto license : licensesResponse.Licenses)
							{
								if (resourceId.equals(license.ResourceId))
								{
									result.add(resourceId);
									break;
								}
							}
						}
					}
					return result;
				}
			}
		}
		catch(WebServiceException wse)
		{
			Log.w(TAG, wse.getMessage(), wse);
		}

		return null;
	}
}
