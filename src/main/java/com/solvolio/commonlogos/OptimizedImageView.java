package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tries to perform as few layout passes as possible.
 * In particular, it does not perform layout passes when updating the image.
 */
public class OptimizedImageView extends ImageView 
{
  public OptimizedImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  private boolean m_blockLayout;

  @Override
  public void setImageDrawable(Drawable drawable)
  {
    // The image is swapped without a new layout pass. This assumes the new drawable fits the
    // existing bounds, since a size change will not relayout.
    m_blockLayout = true;
    super.setImageDrawable(drawable);
    m_blockLayout = false;
  }
  
  @Override
  public void requestLayout()
  {
    if(!m_blockLayout)
      super.requestLayout();
  }
}
