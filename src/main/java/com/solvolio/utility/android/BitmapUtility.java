/*
 * Decodes bitmaps from resources, files and byte arrays, downsampling large images against the
 * screen pixel area from ApplicationUtility, and scales, letterboxes or crops bitmaps to a target
 * box with an optional border. The file and byte decoders make two passes: a bounds-only decode to
 * read the dimensions, then the real decode with a computed sample size. One static Paint is
 * shared by every border drawing call.
 */
package com.solvolio.utility.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

public final class BitmapUtility {
    private static Paint s_borderPaint = new Paint();

    static {
        s_borderPaint.setStyle(Paint.Style.STROKE);
    }

    private BitmapUtility() {
    }

    public static BitmapDrawable createDrawableFromResource(Resources resources, int resourceID) {
        Bitmap bitmap = createFromResource(resources, resourceID, new BitmapFactory.Options());
        if (bitmap == null)
            return null;
        return new BitmapDrawable(resources, bitmap);
    }

    public static Bitmap createFromResource(Resources resources, int resourceID) {
        return createFromResource(resources, resourceID, new BitmapFactory.Options());
    }

    public static Bitmap createFromResource(Resources resources, int resourceID, Options options) {
        options.inPurgeable = true;
        return BitmapFactory.decodeResource(resources, resourceID, options);
    }

    public static Bitmap createFromFile(File baoFile) {
        String path = baoFile.getAbsolutePath();
        Options options = new Options();
        options.inPurgeable = true;
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode fills only outWidth and outHeight in options.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options.outHeight * options.outWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createFromBytes(byte[] data, Options opts) {
        opts.inPurgeable = true;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        opts.inSampleSize = calculateSampleSize(opts.outHeight * opts.outWidth);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    public static Bitmap createFromBytes(byte[] data, Options opts, int horizontalPadding) {
        Bitmap result = createFromBytes(data, opts);
        if ( result != null ) {
            // Caps width at the screen width minus padding on both sides; e.g. a 1080 px screen
            // with padding 40 gives 1000, and a 1500×900 image becomes 1000×600, keeping its
            // aspect ratio.
            float maxWidth = ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics().widthPixels - horizontalPadding * 2;
            if (maxWidth < (float) result.getWidth()) {
                result = Bitmap.createScaledBitmap(result,
                        (int) maxWidth,
                        (int)((maxWidth / (float) result.getWidth()) * (float) (result.getHeight())),
                        false);

                // opts is updated so callers reading outWidth and outHeight see the scaled size.
                opts.outHeight = result.getHeight();
                opts.outWidth = result.getWidth();
            }
        }
        return result;
    }

    public static BitmapDrawable createTintedDrawableFromResource(Resources resources, int resourceID, int tintColorResourceID) {
        BitmapDrawable drawable = createDrawableFromResource(resources, resourceID);
        if (drawable != null)
            drawable.setColorFilter(resources.getColor(tintColorResourceID), PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    /**
     * The sample size is the square root of how many screen areas the image covers, after integer
     * division; e.g. a 4000×3000 image (12000000) on a 1080×1920 screen (2073600) gives 5, whose
     * square root 2.23 truncates to 2, halving each side.
     */
    private static int calculateSampleSize(int size) {
        int screenSize = ApplicationUtility.getDisplaySizePx();
        if (size > screenSize) {
            return (int) Math.sqrt(size / screenSize);
        } else {
            return 1;
        }
    }

    public static Bitmap scaleAndCropImage(
        Bitmap image,
        int maxWidth,
        int maxHeight,
        boolean centerImage,
        boolean drawBorder,
        float borderSize,
        int borderColor,
        boolean cropInsteadOfBoxing
    ) {
        // if bitmap wasn't supplied we can't scale it
        if (image == null) {
            return null;
        }
        // Determine the size of the bitmap.
        int oldWidth = image.getWidth();
        int oldHeight = image.getHeight();
        int newWidth = maxWidth;
        int newHeight = maxHeight;
        float scaledWidth = maxWidth;
        float scaledHeight = maxHeight;
        PointF imageOffset = new PointF(0, 0);
        // The inset is half the border width rounded down, while the target box shrinks by twice
        // the full border width on each axis; e.g. borderSize 4 gives inset 2 and an 8 px
        // reduction.
        float borderInset = drawBorder ? (float) (Math.floor(borderSize / 2.0)) : 0;
        if (drawBorder) {
            float borderTotal = (float) (Math.floor(borderSize * 2.0));
            imageOffset.x = borderInset;
            imageOffset.y = borderInset;
            newWidth = (int) (scaledWidth - borderTotal);
            newHeight = (int) (scaledHeight - borderTotal);
        }
        // If either the new width or new height is different than the bitmap, then resample.
        if (newWidth != oldWidth || newHeight != oldHeight) {
            // Create scaled bitmap to use.
            float widthRatio = (float) newWidth / (float) oldWidth;
            float heightRatio = (float) newHeight / (float) oldHeight;
            float scaleFactor;
            // The smaller ratio is taken so the whole image fits the box; e.g. 400×200 into
            // 100×100 gives ratios 0.25 and 0.5, scale 0.25, result 100×50.
            if (widthRatio < heightRatio) {
                scaleFactor = widthRatio;
            } else {
                scaleFactor = heightRatio;
            }
            // Floor each value to whole pixels.
            scaledWidth = (float) (Math.floor(oldWidth * scaleFactor));
            scaledHeight = (float) (Math.floor(oldHeight * scaleFactor));
            // When cropping, the output shrinks to the scaled image size instead of keeping the
            // full box with empty bands.
            if (cropInsteadOfBoxing) {
                newWidth = (int) scaledWidth;
                newHeight = (int) scaledHeight;
            }
            if (centerImage) {
                // Centering moves the image along the axis with spare room; continuing the example
                // while boxing, the y offset is floor((100 - 50) / 2) = 25.
                if (widthRatio < heightRatio) {
                    // Center Vertically...
                    imageOffset.y = (float) (Math.floor(
                            ((newHeight - scaledHeight) * 0.5)
                            ));
                } else if (widthRatio > heightRatio) {
                    // Center Horizontally...
                    imageOffset.x = (float) (Math.floor(
                            ((newWidth - scaledWidth) * 0.5)
                            ));
                }
            }
            if (drawBorder) {
                // Clip the offset so we don't draw off the screen
                if (imageOffset.x < borderInset) {
                    imageOffset.x = borderInset;
                }
                if (imageOffset.y < borderInset) {
                    imageOffset.y = borderInset;
                }
            }
        }
        // Draw the image unscaled.
        if (oldWidth != newWidth || oldHeight != newHeight || drawBorder) {
            Bitmap dst = Bitmap.createBitmap(newWidth, newHeight, image.getConfig());
            Canvas c = new Canvas(dst);
            // rect is the border stroke path, ending borderSize short of the scaled image on each
            // axis; the image is drawn into rect inset by half the border, so the stroke, centered
            // on rect's edge, lies around it.
            RectF rect = new RectF(imageOffset.x,
                    imageOffset.y,
                    scaledWidth + imageOffset.x - borderSize,
                    scaledHeight + imageOffset.y - borderSize);
            RectF borderRect = new RectF(rect);
            borderRect.inset(borderInset, borderInset);
            // Draw image
            c.drawBitmap(image,
                    new Rect(0, 0, image.getWidth(), image.getHeight()),
                    borderRect,
                    null);
            // Draw border if desired
            if (drawBorder) {
                // The shared paint takes this call's color and width just before drawing.
                s_borderPaint.setColor(borderColor);
                s_borderPaint.setStrokeWidth(borderSize);
                c.drawRect(rect, s_borderPaint);
            }
            return dst;
        } else {
            return image;
        }
    }
}
