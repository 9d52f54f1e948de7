/*
 * Fetches image bytes by first reading a cached file in a directory and downloading through
 * ResourceService only when that file is missing or unreadable and the device is online.
 * loadImageData builds a media URL on the library server from the resource id and image path, and
 * holds a per-resource lock around the fetch. loadImageDataForUri caches any URL under a name
 * taken from the URI hash and can request a width matched to the screen. When a URI load fails
 * while offline, a plain gray image is drawn and returned instead.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.common.io.Files;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.digitallibrary.web.LibraryApiUtility;
import com.solvolio.digitallibrary.web.ResourceService;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/*
 * This class loads data needed by native code.
 */
@UsedByNative
public final class ImageLoader
{
    /**
     * Keeps the id for the media URL, the download call and the lock key.
     */
    public ImageLoader(ResourceManager resourceManager, String resourceId, String version)
    {
        m_resourceId = resourceId;

        // Image files are cached under the resource version's cache directory.
        m_fileDir = new File(resourceManager.getResourceVersionCacheDirectory(m_resourceId, version), "baggage");
    }

    /**
     * Leaves m_resourceId null, so loadImageData takes the unlocked path.
     */
    public ImageLoader(File imageFileDir)
    {
        m_fileDir = imageFileDir;
    }

    public byte[] loadImageData(String imagePath)
    {
        Uri uri =
                Uri.parse(LogosBaseUri.getBaseUri().libraryServerSecure).buildUpon()
                        .appendEncodedPath("media/" + LibraryApiUtility.urlEncodeResourceId(m_resourceId) + "/"
                                + UriUtility.encodePathFragment(imagePath)).build();
        // The cache file name is the encoded image path, the same segment that ends the URL.
        String filename = UriUtility.encodePathFragment(imagePath);
        // No size hint is sent for resource images.
        String widthAsString = null;

        if (m_resourceId != null)
        {
            // Serialize image loading per resource.
            try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId))
            {
                return loadImageDataCore(uri, imagePath, filename, widthAsString);
            }
        }
        return loadImageDataCore(uri, imagePath, filename, widthAsString);
    }

    public byte[] loadImageDataForUri(String url, boolean downloadIdealSize)
    {
        Uri uri = Uri.parse(url);
        // The cache name is the decimal hash of the parsed URI, so the same URL maps to the same
        // file on every call.
        String filename = Integer.toString(uri.hashCode());

        int idealImageWidth = calculateRequestImageWidth();
        // The width goes to the server only when downloadIdealSize is set, but the placeholder
        // below always uses it.
        String widthAsString = downloadIdealSize ? Integer.toString(idealImageWidth) : null;
        byte[] imageData = loadImageDataCore(uri, url, filename, widthAsString);

        // A placeholder is produced only when offline; a failure while online returns null.
        if (imageData == null && !NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
        {
            imageData = loadPlaceholderImageData(idealImageWidth);
        }

        return imageData;
    }

    private int calculateRequestImageWidth()
    {
        DisplayMetrics metrics = ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics();
        int maxWidth = Math.max(metrics.heightPixels, metrics.widthPixels);
        // Rounds the longer screen side up to a multiple of 100. For example, 1080x2340 gives
        // 2340, and (2340+99)/100*100 = 2400; an exact 2400 stays 2400.
        return (maxWidth + 99) / 100 * 100;
    }

    // Returns the cached image file if present, otherwise downloads the image and caches it.
    private byte[] loadImageDataCore(Uri uri, String imagePath, String filename, String sizeInfo)
    {
        // mkdirs returns false when the directory already exists, so exists is checked before this
        // is treated as an error.
        if (!m_fileDir.mkdirs() && !m_fileDir.exists())
        {
            Log.e(TAG, "Error creating image file directory: " + m_fileDir);
            return null;
        }

        File file = new File(m_fileDir, filename);
        // An unreadable cached file falls through to a fresh download that overwrites it.
        if (file.exists())
        {
            TryResult<byte[]> readFileResult = FileUtility.readFile(file);
            if (readFileResult.success)
            {
                return readFileResult.result;
            }
        }

        if (!NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
        {
            return null;
        }

        try (ResourceService service = new ResourceService())
        {
            byte[] imageData = service.getMedia(uri, m_resourceId, imagePath, sizeInfo);
            if (imageData != null)
            {
                Files.write(imageData, file);

                // Success counts only if the file exists after writing; otherwise the downloaded
                // bytes are dropped and null is returned.
                if (!file.exists())
                {
                    Log.w(TAG, "File could not be written: " + m_resourceId + " " + imagePath);
                }
                else
                {
                    return imageData;
                }
            }
            else
            {
                Log.w(TAG, "No image data for " + m_resourceId + " " + imagePath);
            }
        }
        catch (IOException e)
        {
            // Download and write errors are logged and give null rather than propagating.
            Log.e(TAG, "Error loading image", e);
        }

        return null;
    }

    private byte[] loadPlaceholderImageData(int width)
    {
        try
        {
            File directory = ApplicationUtility.getApplicationContext().getCacheDir();
            final File placeholderImageFile = new File(directory, "notePlaceholderImage.jpg");

            if (placeholderImageFile.exists())
            {
                TryResult<byte[]> readFileResult = FileUtility.readFile(placeholderImageFile);
                if (readFileResult.success)
                {
                    return readFileResult.result;
                }
            }

            // Drawing runs on a separate thread, and this thread blocks in join until it finishes,
            // so the call stays synchronous. If join is interrupted, getValue may still return
            // null.
            PlaceholderCreatorRunnable runnable = new PlaceholderCreatorRunnable(width);
            Thread thread = new Thread(runnable);
            thread.start();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return runnable.getValue();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error loading placeholder image", ex);
        }
        return null;
    }

    /**
     * Fills a width x height bitmap with light gray and compresses it to PNG. data is volatile, so
     * the caller's thread sees the array that the worker thread wrote.
     */
    private class PlaceholderCreatorRunnable implements Runnable
    {
        private volatile byte[] data = null;

        private int width;
        private int height;

        PlaceholderCreatorRunnable(int width)
        {
            this.width = width;
            // Height follows the 16:9 ratio; for example, width 2400 gives 2400 * 0.5625 = 1350.
            this.height = (int) (width * WIDTH_TO_HEIGHT_RATIO);
        }

        @Override
        public void run()
        {
            // Tags the worker thread for the platform's network traffic statistics.
            TrafficStats.setThreadStatsTag(1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.LTGRAY);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            data = baos.toByteArray();
        }

        public byte[] getValue()
        {
            return data;
        }
    };

    private final File m_fileDir;
    private final float WIDTH_TO_HEIGHT_RATIO = 0.5625f; // 16:9
    private String m_resourceId;

    private static final String TAG = "ImageLoader";
}
