/*
 * Base for a Runnable that loads a bitmap: subclasses implement loadBitmap, and each operation
 * keeps its own result slot and StandardWorkState for callers to read.
 */
package com.solvolio.commonlogos;

import android.graphics.Bitmap;

import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.StandardWorkState;

public abstract class ImageLoadOperation implements Runnable
{
    private WorkState m_workState = new StandardWorkState();
    private Bitmap m_bitmap;

    public WorkState getWorkState()
    {
        return m_workState;
    }

    protected Bitmap getResult()
    {
        return m_bitmap;
    }
    public void setResult(Bitmap bitmap)
    {
        m_bitmap = bitmap;
    }

    abstract public Bitmap loadBitmap();
}
