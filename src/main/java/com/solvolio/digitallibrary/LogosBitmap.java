/*
 * Wraps an Android Bitmap for native drawing, together with its decoded size, a name and an
 * optional tint paint. Factories decode from a drawable ID, an "android_asset:" path or raw bytes,
 * and return null when decoding fails. A null name marks a bitmap decoded from bytes, which
 * changes the blend mode setTint chooses. drawBitmap scales the whole bitmap into the requested
 * rectangle and reports a warning instead of drawing when the bitmap is null or recycled.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.Log;

import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.CrashUtility;

import java.io.IOException;
import java.io.InputStream;

@UsedByNative
public class LogosBitmap
{
    private static final String TAG = "LogosBitmap";
    private final Bitmap m_bitmap;
    /**
     * Stays null until setTint is first called with a color other than -1; a null paint draws
     * without a filter.
     */
    private Paint m_paint;
    final int m_width;
    final int m_height;
    final String m_name;
    /**
     * Derived from the name: true exactly when the name is null, which the byte factories always
     * pass.
     */
    final boolean m_isCreatedFromBytes;

    public static final String ANDROID_ASSET_PREFIX = "android_asset:";
    private static final String ANDROID_DRAWABLE_PREFIX = "android_drawable:";

    /**
     * Width and height come from the options the decoder filled in, not from the Bitmap object.
     */
    public static LogosBitmap createBitmap(int drawableId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap rawbitmap = BitmapUtility.createFromResource(ApplicationUtility.getApplicationContext().getResources(), drawableId, options);
        return rawbitmap != null ?
            new LogosBitmap(rawbitmap, options.outWidth, options.outHeight, ANDROID_DRAWABLE_PREFIX + drawableId) :
            null;
    }

    public static LogosBitmap createBitmap(String assetName)
    {
        Log.v(TAG, "createBitmap " + assetName);
        LogosBitmap resultBitmap = null;

        // Names without the asset prefix are not handled, so they return null.
        if(assetName.startsWith(ANDROID_ASSET_PREFIX))
        {
            InputStream stream = null;
            String fileName = assetName.substring(ANDROID_ASSET_PREFIX.length());
            try
            {
                // Removing the prefix turns "android_asset:icons/a.png" into "icons/a.png", the
                // path inside the app's assets.
                stream = ApplicationUtility.getApplicationContext().getResources().getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                if (bitmap != null)
                    resultBitmap = new LogosBitmap(bitmap, options.outWidth, options.outHeight, ANDROID_ASSET_PREFIX + assetName);
            } catch (IOException e) {
                Log.e(TAG, "Failed to decode bitmap asset " + assetName, e);
            } finally {
                // The stream is closed on every path, including decode failures and IOExceptions.
                StreamUtility.closeQuietly(stream);
            }
        }
        return resultBitmap;
    }

    public static LogosBitmap createBitmap(byte[] bitmapBytes)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap rawbitmap = BitmapUtility.createFromBytes(bitmapBytes, options);
        if (rawbitmap != null)
            return new LogosBitmap(rawbitmap, options.outWidth, options.outHeight, null);
        Log.w(TAG, "Unable to load bitmap");
        return null;
    }

    public static LogosBitmap createBitmapFitToView(byte[] bitmapBytes)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Context context = ApplicationUtility.getApplicationContext();
        Resources resources = context.getResources();
        int screenSideMargin = resources.getDimensionPixelSize(R.dimen.screen_side_margin);
        // Same as the plain byte factory, but the screen side margin dimension is also passed to
        // the decoder helper.
        Bitmap rawbitmap = BitmapUtility.createFromBytes(bitmapBytes, options, screenSideMargin);
        if (rawbitmap != null)
            return new LogosBitmap(rawbitmap, options.outWidth, options.outHeight, null);
        Log.w(TAG, "Unable to load bitmap");
        return null;
    }

    public String toString()
    {
        return "LogosBitmap[name=" + m_name + "]";
    }

    public Bitmap getBitmap()
    {
        return m_bitmap;
    }

    public void setTint(int color)
    {
        // -1 is treated as "no tint", and any filter set earlier is left in place.
        if (color == -1)
        {
            // No action necessary.
            return;
        }
        if (m_paint == null)
        {
            m_paint = new Paint();
        }

        // Byte-decoded images are multiplied by the color so their detail is kept, while named
        // images take the color wherever they have coverage (SRC_IN).
        ColorFilter filter = new PorterDuffColorFilter(color, m_isCreatedFromBytes ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_IN);
        m_paint.setColorFilter(filter);
    }

    public boolean isRecycled()
    {
        // A missing bitmap counts as not recycled, so callers must still check getBitmap for null.
        if (m_bitmap == null)
        {
            return false;
        }
        return m_bitmap.isRecycled();
    }

    public LogosBitmap(Bitmap bitmap, int width, int height, String name)
    {
        m_bitmap = bitmap;
        m_paint = null;
        m_width = width;
        m_height = height;
        m_name = name;
        m_isCreatedFromBytes = (name == null);
    }

    void drawBitmap(Canvas canvas, int x, int y, int width, int height)
    {
        Rect destination = new Rect(x, y, x + width, y + height);
        // Drawing a recycled bitmap makes Canvas throw, so that case is reported as a warning and
        // nothing is drawn.
        if (m_bitmap != null && !m_bitmap.isRecycled())
        {
            canvas.drawBitmap(m_bitmap, null, destination, m_paint);
        }
        else
        {
            if (m_bitmap == null)
            {
                CrashUtility.reportWarning(Log.ERROR, TAG, "Attempt to draw NULL bitmap! - " + this);
            }
            else
            {
                CrashUtility.reportWarning(Log.ERROR, TAG, "Bug ID: 91479 - Attempting to draw recycled bitmap - " + this);
            }
        }
    }
};
