/*
 * Measures a view from its measure specs and padding, optionally asks a LogosDisplay for a
 * text-based size, and writes width and height into a caller-supplied array.
 */
package com.solvolio.commonlogos.view;

import android.view.View;
import android.view.View.MeasureSpec;

import com.solvolio.digitallibrary.LogosDisplay;

public final class LogosViewUtility
{
    private LogosViewUtility()
    {
    }

    /**
     * measuredSize needs at least two elements, with width at index 0 and height at index 1. Under
     * AT_MOST or EXACTLY a dimension is the spec size minus the padding, but no less than the
     * minimum: an EXACTLY width of 500 with 10 padding on each side gives 480. Otherwise the
     * dimension is the larger of the minimum and the total padding.
     */
    public static void measureView(View view, LogosDisplay display, int minWidth, int minHeight, int wMeasureSpec, int hMeasureSpec, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int[] measuredSize)
    {
        int mode = MeasureSpec.getMode(wMeasureSpec);
        int minSize = paddingLeft + paddingRight;
        measuredSize[0] = Math.max(minWidth, minSize);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY)
            measuredSize[0] = Math.max(minWidth, MeasureSpec.getSize(wMeasureSpec) - minSize);

        mode = MeasureSpec.getMode(hMeasureSpec);
        minSize = paddingTop + paddingBottom;
        measuredSize[1] = Math.max(minHeight, minSize);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY)
            measuredSize[1] = Math.max(minHeight, MeasureSpec.getSize(hMeasureSpec) - minSize);

        if (display.isMeasureSupported())
        {
            int desiredWidth = measuredSize[0];
            int desiredHeight = measuredSize[1];

            // The display measures only when a dimension is not EXACTLY. Its result is kept for
            // UNSPECIFIED dimensions, while AT_MOST and EXACTLY dimensions are reset to the
            // spec-derived sizes saved above.
            if (MeasureSpec.getMode(wMeasureSpec) != MeasureSpec.EXACTLY || MeasureSpec.getMode(hMeasureSpec) != MeasureSpec.EXACTLY)
            {
                // An uninitialized display is given a size before measureText is called.
                if (!display.isInitialized())
                    display.setDisplaySize(100000, 100000);

                // An unspecified width is replaced by 100000 before it is passed to measureText.
                if (MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.UNSPECIFIED)
                    measuredSize[0] = 100000;

                display.measureText(measuredSize[0], measuredSize);

                if (MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.EXACTLY || MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.AT_MOST)
                    measuredSize[0] = desiredWidth;

                if (MeasureSpec.getMode(hMeasureSpec) == MeasureSpec.EXACTLY || MeasureSpec.getMode(hMeasureSpec) == MeasureSpec.AT_MOST)
                    measuredSize[1] = desiredHeight;
            }
        }
    }
}
