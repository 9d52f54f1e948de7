/*
 * Fetches place map images and map metadata from the library API and keeps them in the external
 * cache directory, so a later call with the same ids reads the file instead of the network. Maps
 * live at places/<placeId>/<fileId> and metadata at places/<id>.json. The get methods look there
 * first, download on a miss, write the body through the store methods, and return null when
 * nothing could be read or fetched. Both getMap and getMapMetadata call verifyNotClosed before any
 * cache or network work.
 */
package com.solvolio.digitallibrary.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToSpannedSettings;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class PlacesService extends ServiceBase {
	private static final String TAG = PlacesService.class.getName();

	/**
	 * Goes through getMap, so a cache miss triggers a download; null comes back whenever getMap
	 * neither finds nor fetches a file.
	 */
	public Bitmap getMapBitmap(String placeId, String fileId) {
		File mapFile = getMap(placeId, fileId);
		if (mapFile != null)
			return BitmapUtility.createFromFile(mapFile);
		return null;
	}

	public File getMap(String placeId, String fileId) {
		verifyNotClosed();

		// check for a cached bitmap first
		File mapFile = getMapFromCache(placeId, fileId);
		// On a miss, a null placeId becomes the segment "null" in the request URL, which matches
		// the places/null/<fileId> path that string concatenation gives the cache lookup and the
		// store.
		if (mapFile != null)
			return mapFile;

		// make a request to the Places service
		Uri uri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
				.appendEncodedPath("places/" + LibraryApiUtility.urlEncodeResourceId(placeId != null ? placeId : "null") +
								"/" + LibraryApiUtility.urlEncodeResourceId(fileId))
				.build();

		try {
			Log.i(TAG, "Downloading map " + uri);
			WebServiceResponse response = new WebServiceRequest(
					getOrCreateConnectionForUri(uri)).getResponse();

			// Only a 200 reply is written to the cache; any other status leaves mapFile null,
			// since the cache lookup above already came back empty.
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				// store in the cache
				mapFile = storeMapInCache(placeId, fileId,
						response.getContent().getStream());
			}
		} catch (WebServiceException | IOException e) {
			// Network and stream errors are only logged, and the method then returns null just as
			// for a non-200 reply.
			Log.e(TAG, "Error downloading map " + placeId + "/" + fileId, e);
		}

		return mapFile;
	}

	/**
	 * Checks only that the file exists; a failed map write removes its partial file, so it does not
	 * count as cached.
	 */
	public boolean isMapCached(String placeId, String fileId) {
		File cacheDir = DirectoryUtility.getExternalCacheDirectory();
		// Builds the same path as getMapFromCache and storeMapInCache, so the three agree only
		// while their path strings match.
		File imageFile = new File(cacheDir, "places/" + placeId + "/" + fileId);
		return imageFile.exists();
	}

	public File getMapFromCache(String placeId, String fileId) {
		File cacheDir = DirectoryUtility.getExternalCacheDirectory();
		File imageFile = new File(cacheDir, "places/" + placeId + "/" + fileId);
		return imageFile.exists() ? imageFile : null;
	}

	/**
	 * Returns null both when the JSON file is missing and when reading it fails, and
	 * getMapMetadata treats either case as a miss and downloads again.
	 */
	public byte[] getMetadataFromCache(String placeId) {
		File cacheDir = DirectoryUtility.getExternalCacheDirectory();
		File metadataFile = new File(cacheDir, "places/" + placeId + ".json");
		if (!metadataFile.exists())
			return null;
		TryResult<byte[]> streamResult = FileUtility.readFile(metadataFile);
		return streamResult.success ? streamResult.result : null;
	}

	/**
	 * Cached bytes are used as they are; a download runs only when they are null, and the
	 * downloaded body is stored before it is parsed, so the next call reads these same bytes from
	 * the cache.
	 */
	public MapMetadataResult getMapMetadata(String mapId) {
		verifyNotClosed();
		byte[] metadata = getMetadataFromCache(mapId);
		if (metadata == null) {
			try {
				Uri uri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
						.appendEncodedPath("metadata/map/" + mapId + "?contentType=json")
						.build();

				Log.i(TAG, "Downloading map metadata" + uri);
				WebServiceResponse response = new WebServiceRequest(getOrCreateConnectionForUri(uri)).getResponse();
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ByteStreams.copy(response.getContent().getStream(), out);

					// store in the cache
					metadata = out.toByteArray();
					storeMetadataInCache(mapId, metadata);
				}
			} catch (IOException | WebServiceException e) {
				Log.e(TAG, "Error downloading map metadata.", e);
			}
		}

		// The bytes become a String with the platform default charset before JsonUtility maps them
		// onto MapMetadataResult; null means neither the cache nor the download produced any
		// bytes.
		return metadata == null ? null : JsonUtility.fromJson(new String(metadata), MapMetadataResult.class);
	}

	/**
	 * Writes the stream to "places/<placeId>/<fileId>" and always closes the stream, even if the
	 * write fails. If the write fails, the partial file is deleted and null is returned.
	 */
	File storeMapInCache(String placeId, String fileId, InputStream bitmapStream) {
		File cacheDir = DirectoryUtility.getExternalCacheDirectory();
		File placeCacheDir = new File(cacheDir, "places/" + placeId + "/");
		File imageFile = new File(placeCacheDir, fileId);
		// The folder is created before the write so the first map for a place has somewhere to go;
		// the mkdirs result is not checked, and a missing folder shows up as a failed write
		// instead.
		placeCacheDir.mkdirs();

		if (FileUtility.writeFile(imageFile, bitmapStream))
			Log.d(TAG, "Storing map (size=" + imageFile.length() + ", placeId: " + placeId + ", mapId: " + fileId + ") to " + imageFile.getAbsolutePath());
		else {
			Log.e(TAG, "Unable to store map image in cache: " + imageFile.getAbsolutePath());
			imageFile.delete();
			imageFile = null;
		}

		StreamUtility.closeQuietly(bitmapStream);

		return imageFile;
	}

	/**
	 * getMapMetadata passes a map id in the placeId parameter, giving places/<mapId>.json, the
	 * path getMetadataFromCache reads. A failed write deletes the file so no partial JSON is later
	 * read as cached.
	 */
	void storeMetadataInCache(String placeId, byte[] metadata) {
		File cacheDir = DirectoryUtility.getExternalCacheDirectory();
		File placeCacheDir = new File(cacheDir, "places/");
		File metadataFile = new File(placeCacheDir, placeId + ".json");
		placeCacheDir.mkdirs();
		Log.d(TAG, "Storing map metadata (size=" + metadata.length + ", mapId: " + placeId + ") to " + metadataFile.getAbsolutePath());

		if (!FileUtility.writeFile(metadataFile, metadata)) {
			Log.e(TAG, "Unable to store metadata in cache: " + metadataFile.getAbsolutePath());
			metadataFile.delete();
		}
	}

	/**
	 * Target type for the metadata JSON; getMapMetadata fills it through JsonUtility.fromJson, and
	 * asMediaMetadata turns it into the app's MediaMetadata.
	 */
	public static class MapMetadataResult {
		private String m_mapId;
		private String m_baseMapId;
		private String m_title;
		private String m_copyright;
		private String m_credits;
		private int m_width;
		private int m_height;

		public String getMapId() {
			return m_mapId;
		}

		public void setMapId(String value) {
			m_mapId = value;
		}

		public String getBaseMapId() {
			return m_baseMapId;
		}

		public void setBaseMapId(String value) {
			m_baseMapId = value;
		}

		public String getTitle() {
			return m_title;
		}

		public void setTitle(String value) {
			m_title = value;
		}

		public String getCopyright() {
			return m_copyright;
		}

		public void setCopyright(String value) {
			m_copyright = value;
		}

		public String getCredits() {
			return m_credits;
		}

		public void setCredits(String value) {
			m_credits = value;
		}

		public int getWidth() {
			return m_width;
		}

		public void setWidth(int value) {
			m_width = value;
		}

		public int getHeight() {
			return m_height;
		}

		public void setHeight(int value) {
			m_height = value;
		}

		public MediaMetadata asMediaMetadata() {
			RichTextToSpannedSettings richTextSettings = new RichTextToSpannedSettings();
			RichTextSerializer richTextSerializer = RichTextSerializer.defaultInstance();
			String copyrightMarkup = RichText.fromRichText(m_copyright, richTextSerializer, richTextSettings, null).toString();
			return new MediaMetadata(-1, 
					m_title,
					m_title,
					new String[] { m_title },
					new String[] { copyrightMarkup },
					new String[] { m_credits },
					new String[] { m_title },
					null,
					null,
					null,
					null,
					-1);
		}
	}
}
