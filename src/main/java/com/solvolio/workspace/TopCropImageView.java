/*
 * Uses the MATRIX scale type and rebuilds the image matrix in updateMatrix whenever the frame or
 * the drawable changes. The matrix holds only a uniform scale and no translation, and that is what
 * pins the image to the top left.
 */
package com.solvolio.workspace;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Scales its image to fill the view and crops what does not fit from the bottom and the right, so
 * the top of a worksheet snapshot always shows.
 */
public class TopCropImageView extends AppCompatImageView
{
    public TopCropImageView(Context context)
    {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // Runs after super, so getWidth and getHeight already hold the new size.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix()
    {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is 0 and nothing is done; setFrame computes the matrix
        // later.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0)
            return;

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain color that reports -1, keeps whatever
        // matrix it had.
        if (drawableWidth <= 0 || drawableHeight <= 0)
            return;

        // The larger of the two ratios covers the whole view; the image is anchored at the top left.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        // For a 400×300 area and a 200×100 image the ratios are 2 and 3, so the scale is 3: the
        // image is drawn at 600×300 and the right 200 px are cut off.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
