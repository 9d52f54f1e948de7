/*
 * Grab tab for the signals panel: it inflates its layout, sets the tab icon, and tints the
 * tabletop image with the themed background. Touch listeners attach only to the grabber view, not
 * to the whole tab.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class SignalsTabView extends FrameLayout
{
    private final ImageView m_tabIcon;
    private final View m_tabGrabber;

    public SignalsTabView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflate(context, R.layout.signals_tab_view, this);

        m_tabIcon = (ImageView)findViewById(R.id.signals_tab_icon);
        m_tabIcon.setImageResource(R.drawable.ic_signal_bar);

        m_tabGrabber = findViewById(R.id.signals_tab_grabber);

        ImageView tabletop = (ImageView)findViewById(R.id.signals_tabletop);
        tabletop.setImageDrawable(SignalsViewUtility.createThemedBackground(getContext(), R.drawable.signals_tabletop));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener _listener)
    {
        // Routes the caller's drag handling to the grabber area alone.
        m_tabGrabber.setOnTouchListener(_listener); 
    }

    public void animateIcon()
    {
        // Requires the icon's drawable to be an AnimationDrawable. Stopping first makes start()
        // replay from the first frame, since start() does nothing while the animation is already
        // running.
        AnimationDrawable anim = (AnimationDrawable)m_tabIcon.getDrawable();
        anim.stop();
        anim.start();
    }

}
