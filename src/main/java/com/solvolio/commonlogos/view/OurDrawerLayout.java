/*
 * Adds no behavior to DrawerLayout. Its three constructors pass straight to the matching super
 * constructors, so it can be built from code or inflated from XML with or without a style
 * attribute.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main activity's drawer layout.
 */
public class OurDrawerLayout extends DrawerLayout
{
    public OurDrawerLayout(Context context)
    {
        super(context);
    }

    public OurDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OurDrawerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
