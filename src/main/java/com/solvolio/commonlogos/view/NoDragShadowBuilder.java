/*
 * Supplies an invisible drag shadow. Its size is one pixel, the touch point sits on that pixel,
 * and onDrawShadow draws nothing, so the pixel stays transparent.
 */
package com.solvolio.commonlogos.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * A drag shadow that shows nothing, for drags whose feedback the dragged views draw themselves.
 */
public final class NoDragShadowBuilder extends View.DragShadowBuilder
{
    public NoDragShadowBuilder()
    {
        super();
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
    {
        // The framework rejects an empty shadow, so it is one transparent pixel.
        outShadowSize.set(1, 1);
        outShadowTouchPoint.set(0, 0);
    }

    @Override
    public void onDrawShadow(Canvas canvas)
    {
    }
}
