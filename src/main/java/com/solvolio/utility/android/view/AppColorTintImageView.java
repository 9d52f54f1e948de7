/*
 * Tints its image with the primary highlight color, switches to the secondary highlight while a
 * touch is held, and restores the primary on release or cancel.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvolio.commonlogos.R;

/**
 * An ImageView that is tinted with the app color.
 */
public class AppColorTintImageView  extends ImageView
{

    public AppColorTintImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.setColorFilter( getResources().getColor( R.color.highlight_color_primary ) );
    }

    public AppColorTintImageView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        this.setColorFilter( getResources().getColor( R.color.highlight_color_primary ) );
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev )
    {
        // Other actions such as moves keep the current tint; the super call still runs for every
        // event, so normal click handling is kept.
        switch( ev.getAction() )
        {
        case MotionEvent.ACTION_DOWN:
            // The old filter is cleared before the new one is set, so only one tint applies.
            this.clearColorFilter();
            this.setColorFilter( getResources().getColor( R.color.highlight_color_secondary ) );
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            this.clearColorFilter();
            this.setColorFilter( getResources().getColor( R.color.highlight_color_primary ) );
            break;
        }

        return super.onTouchEvent( ev );
    }
}
