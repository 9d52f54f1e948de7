/*
 * An immutable set of four edge lengths, with a uniform constructor and a shared all-zero empty
 * instance. It offers validity and uniformity checks, value equality, hashing over the four values
 * and a comma-separated text form.
 */
package com.solvolio.richtext;

import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class RichTextFrameThickness
{
    public RichTextFrameThickness(double uniformLength)
    {
        this(uniformLength, uniformLength, uniformLength, uniformLength);
    }

    public RichTextFrameThickness(double left, double top, double right, double bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Each edge must be finite and not negative. -0.0 passes because it is not less than 0.0,
     * while NaN, an infinity or -1.0 fails.
     */
    public boolean isValid()
    {
        return !Double.isNaN(left) && !Double.isInfinite(left) && !(left < 0.0) &&
                !Double.isNaN(top) && !Double.isInfinite(top) && !(top < 0.0) &&
                !Double.isNaN(right) && !Double.isInfinite(right) && !(right < 0.0) &&
                !Double.isNaN(bottom) && !Double.isInfinite(bottom) && !(bottom < 0.0);
    }

    /**
     * The check uses ==, so any NaN edge makes the result false. new RichTextFrameThickness(2.0)
     * is uniform.
     */
    public boolean isUniform()
    {
        return top == right && right == bottom && bottom == left;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof RichTextFrameThickness
                && equals((RichTextFrameThickness) obj);
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.combineHashCodes(HashCodeUtility.getHashCode(left),
                HashCodeUtility.getHashCode(top), HashCodeUtility.getHashCode(right),
                HashCodeUtility.getHashCode(bottom));
    }

    public boolean equals(RichTextFrameThickness other)
    {
        return left == other.left
                && top == other.top
                && right == other.right
                && bottom == other.bottom;
    }

    @Override
    public String toString()
    {
        // The order is left, top, right, bottom, so the uniform 2.0 example prints
        // 2.0,2.0,2.0,2.0.
        return String.valueOf(left) + ',' + String.valueOf(top) + ',' + String.valueOf(right) + ',' + String.valueOf(bottom);
    }

    public static final RichTextFrameThickness empty = new RichTextFrameThickness(0.0);

    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
}
