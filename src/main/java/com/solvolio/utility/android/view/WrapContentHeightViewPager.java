/*
 * A ViewPager whose height is that of its tallest attached page, whatever height the parent
 * offers.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A version of ViewPager which sizes its height to its tallest child.
 */
public final class WrapContentHeightViewPager extends ViewPager
{
    protected WrapContentHeightViewPager()
    {
        super( null, null );
    }

    public WrapContentHeightViewPager( Context context )
    {
        super( context );
    }

    public WrapContentHeightViewPager( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int height = 0;
        for( int i = 0; i < getChildCount(); i++ )
        {
            View child = getChildAt( i );
            // An UNSPECIFIED height lets each page report its natural height, while the width
            // constraint is passed through unchanged.
            child.measure( widthMeasureSpec, MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED ) );
            int h = child.getMeasuredHeight();
            if( h > height )
                height = h;
        }

        // The parent's height spec is replaced: pages of 120 and 300 pixels give an exact 300, and
        // no pages give 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY );

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
}
