/*
 * Holds shared HTTP helpers: a cached User-Agent and Accept-Language pair that setDefaultHeaders
 * applies, a HEAD-based existence check, a file download with progress and cancellation, and a
 * custom compressed body format. The two cached strings are static and shared by every caller.
 * init must run before they are read, and onLocaleChanged rebuilds them. Downloads and existence
 * checks each open their own WebServiceConnection, close it in a finally block, and read
 * Content-Length through getConnectionContentLength.
 */
package com.solvolio.utility.net;

import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.ProgressListener;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Utility containing helpers for working with HTTP
 */
@SuppressWarnings("deprecation")
public final class HttpUtility
{
	private static final String TAG = HttpUtility.class.getName();

	/**
	 * RFC 2616 language tag such as en-US; null until init or onLocaleChanged runs.
	 */
	private static String s_rfc2616LanguageTag;
	/**
	 * Built from product name and version, OS version, language tag, device model and firmware;
	 * null until init runs.
	 */
	private static String s_userAgent;

	public static void init()
	{
		// Order matters: updateUserAgent reads s_rfc2616LanguageTag, so the tag must be refreshed
		// first.
		updateLocale();
		updateUserAgent();
	}

	public static void onLocaleChanged()
	{
		updateLocale();
		updateUserAgent();
	}

	/**
	 * Returns the same connection for chaining; the header values are whatever the statics hold at
	 * call time.
	 */
	public static HttpURLConnection setDefaultHeaders(HttpURLConnection request)
	{
		request.setRequestProperty("User-Agent", s_userAgent);
		request.setRequestProperty("Accept-Language", s_rfc2616LanguageTag);
		return request;
	}

	private static void updateLocale()
	{
		Locale defaultLocale = Locale.getDefault();
		String defaultLanguage = defaultLocale.getLanguage();
		String country = defaultLocale.getCountry();

		// Example: language en with country US gives en-US; a locale with an empty country gives
		// just en.
		if (country.length() == 0)
			s_rfc2616LanguageTag = defaultLanguage;
		else
			s_rfc2616LanguageTag = defaultLanguage + "-" + country;
	}

	private static void updateUserAgent()
	{
		s_userAgent = String.format(
				"%s/%s (Linux; U; Android %s; %s; %s Build/%s)",
				LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getProductName(),
				ApplicationUtility.getProductVersion(),
				ApplicationUtility.getOsVersion(),
				s_rfc2616LanguageTag,
				ApplicationUtility.getDeviceModel(),
				ApplicationUtility.getDeviceFirmware());
	}

	public static String getUserAgent()
	{
		return s_userAgent;
	}

	/**
	 * Sends a HEAD request and returns true only for status 200 with a Content-Length above zero.
	 * A missing header yields -1 and so false. A WebServiceException is logged and also gives
	 * false.
	 */
	public static boolean fileExists(URI uri)
	{
		boolean result = false;
		WebServiceConnection webConnection = null;

		try
		{
			webConnection = WebServiceConnection.open(uri)
					.setRequestMethod(WebServiceConnection.RequestMethodHead);

			int responseCode = webConnection.getResponseCode();
			result = responseCode == HttpURLConnection.HTTP_OK;

			if (result)
				result = getConnectionContentLength(webConnection) > 0;
		}
		catch (WebServiceException e)
		{
			Log.w(TAG, "Exception checking for uri=" + uri);
		}
		finally
		{
			if (webConnection != null)
				webConnection.close();
		}

		return result;
	}

	public static void downloadToFile(Uri uri, File file, ProgressListener progressHandler,
			WorkState workState) throws IOException
	{
		downloadToFile(URI.create(uri.toString()), file, progressHandler, workState);
	}

	public static void downloadToFile(URI uri, File file, ProgressListener progressHandler,
			WorkState workState) throws IOException
	{
		file.getParentFile().mkdirs();

		WebServiceConnection webConnection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			webConnection = WebServiceConnection.open(uri);
			// The authorization header is added only for logos.com or lansavio.com hosts and only
			// when signed in, so credentials are not sent to other hosts.
			if (isOurServerUri(uri) && OurAccountManager.getInstance().isAuthenticated())
				webConnection.addAuthorizationHeader();

			int responseCode = webConnection.getResponseCode();

			// A 404 becomes FileNotFoundException so callers can tell a missing resource from
			// other failures; any other non-200 status is a plain IOException.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
				throw new FileNotFoundException("Received status code: " + responseCode);

			if (responseCode != HttpURLConnection.HTTP_OK)
				throw new IOException(
						"HTTP status not OK: " + responseCode + " url:" + uri.toString());

			inputStream = webConnection.getInputStream();
			outputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);

			long contentLength = getConnectionContentLength(webConnection);
			long totalBytesDownloaded = 0;

			byte[] buffer = new byte[8192];
			int bytesDownloaded;
			while ((bytesDownloaded = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesDownloaded);

				totalBytesDownloaded += bytesDownloaded;
				if (progressHandler != null)
					progressHandler.onProgress((float)totalBytesDownloaded / contentLength);

				// Cancellation is checked after each buffer is written. The connection is closed
				// and nulled so the finally block does not close it again, and the exception
				// carries the bytes written so far, narrowed to int.
				if (workState != null && workState.isCancelled())
				{
					webConnection.close();
					webConnection = null;
					InterruptedIOException ex = new InterruptedIOException();
					ex.bytesTransferred = (int)totalBytesDownloaded;
					throw ex;
				}
			}

			// Closed here so a failure writing the last buffered bytes reaches the caller.
			outputStream.close();
			outputStream = null;
		}
		catch (WebServiceException e)
		{
			// The WebServiceException is wrapped so callers only handle IOException.
			throw new IOException("Failed to download content", e);
		}
		finally
		{
			// On success outputStream is already null. On failure these release whatever was
			// opened before the error.
			StreamUtility.closeQuietly(outputStream);
			StreamUtility.closeQuietly(inputStream);
			if (webConnection != null)
				webConnection.close();
		}
	}

	public static long getConnectionContentLength(WebServiceConnection connection)
	{
		// Returns -1 for a null connection or a missing or empty header; a non-numeric value lets
		// Long.parseLong throw NumberFormatException.
		if (connection == null)
			return -1;

		final String contentLengthKey = "Content-Length";
		String contentLength = connection.getResponseHeader(contentLengthKey);
		if (contentLength == null || contentLength.length() == 0)
			return -1;

		return Long.parseLong(contentLength);
	}

	public static boolean canGzipCompressBytes(byte[] content)
	{
		if (content == null)
			return false;

		// Only arrays longer than 256 bytes qualify; a 256-byte array returns false.
		if (content.length <= 256)
			return false;

		return true;
	}

	/**
	 * Returns null when compression does not apply. Otherwise the result is one type byte (1),
	 * then the original length as four little-endian bytes, then the gzip stream, then any zero
	 * padding.
	 */
	public static byte[] toHttpCompressedBytes(byte[] content) throws IOException
	{
		// Validations
		if (content == null)
			return null;

		if (!canGzipCompressBytes(content))
			return null;

		// Prepare a compression-enabled output stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Write the compression type.
		output.write(1);
		// Write the original length of the content in little endian.
		byte[] originalLengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(content.length).array();
		output.write(originalLengthBytes);
		// If we have any content, compress it.
		if (content.length != 0)
		{
			GZIPOutputStream gzip = new GZIPOutputStream(output);
			gzip.flush();

			// Write the content to the gzip stream.
			int outputSizeBeforeWrite = output.size();
			gzip.write(content);
			gzip.finish();

			// Pad the compressed data with zero bytes until it is at least 5% of the original length.
			int totalBytesToIncrease = (int)Math.ceil(content.length * 0.05);

			// Write filler bytes.
			int filler = 4096;
			byte[] fillerBytes = new byte[filler];
			// Example: 1000 input bytes give ceil(50.0) = 50. If the output is 30 bytes past
			// outputSizeBeforeWrite, the loop writes 20 zero bytes.
			int currentSize = output.size();
			// Each pass writes at most 4096 zeros, so a large shortfall takes several passes;
			// growth is always measured from outputSizeBeforeWrite.
			while (currentSize - outputSizeBeforeWrite < totalBytesToIncrease)
			{
				int adjustedFiller = Math.min(filler, totalBytesToIncrease - (currentSize - outputSizeBeforeWrite));
				adjustedFiller = Math.min(filler, adjustedFiller);
				output.write(fillerBytes, 0, adjustedFiller);
				currentSize = output.size();
			}

			gzip.close();
		}
		return output.toByteArray();
	}

	private static boolean isOurServerUri(URI uri)
	{
		String host = uri.getHost();
		// A URI without a host never counts as one of the two domains, so it gets no authorization
		// header.
		if (host == null)
			return false;

		host = host.toLowerCase(Locale.ROOT);
		// The host is lowercased first. It matches a domain only when it equals it or ends with a
		// dot plus the domain, so a host that merely ends with the domain's letters does not
		// match.
		return isHostOrSubdomain(host, "solvolio.com") || isHostOrSubdomain(host, "lansavio.com");
	}

	private static boolean isHostOrSubdomain(String host, String domain)
	{
		return host.equals(domain) || host.endsWith("." + domain);
	}
}
