/*
 * Fallback renderer, used as one shared instance, that reports a fixed 400x200 display with 11
 * pixels of padding on each side. Drawing goes to a private canvas backed by a 400x200 bitmap. The
 * size, input-field, end-draw and redraw setters ignore their arguments, so every getter always
 * returns the same constant.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Default {@code ResourceDisplayRenderer} object.
 */
public class DefaultResourceDisplayRenderer implements ResourceDisplayRenderer {

    /**
     * Private, so getInstance's shared instance is the only one.
     */
    private DefaultResourceDisplayRenderer() {
    }

    public static DefaultResourceDisplayRenderer getInstance() {
        return s_instance;
    }

    @Override
    public void setDisplaySize(int width, int height) {
    }

    @Override
    public int getDisplayWidth() {
        return 400;
    }

    @Override
    public int getDisplayHeight() {
        return 200;
    }

    @Override
    public int getMinimumDisplayWidth() {
        return 400;
    }

    @Override
    public boolean isSizeAdjustedToContents() {
        return false;
    }

    @Override
    public int getBitmapPaddingLeft() {
        return 11;
    }

    @Override
    public int getBitmapPaddingTop() {
        return 11;
    }

    @Override
    public int getBitmapPaddingRight() {
        return 11;
    }

    @Override
    public int getBitmapPaddingBottom() {
        return 11;
    }

    @Override
    public Canvas beginDraw() {
        // Every caller of the shared instance gets the same canvas, and endDraw does nothing with
        // it.
        return m_defaultCanvas;
    }

    @Override
    public void addInputField(Rect rect, String id, String hintText, boolean multiline) {
    }

    @Override
    public void endDraw(Canvas canvas) {
    }

    @Override
    public boolean getAutonomousRedraw() {
        return true;
    }

    @Override
    public void setAutonomousRedraw(boolean fValue) {
    }

    @Override
    public boolean canDraw() {
        return true;
    }

    private static final DefaultResourceDisplayRenderer s_instance = new DefaultResourceDisplayRenderer();
    /**
     * Matches the reported 400x200 size; RGB_565 uses 2 bytes per pixel and has no alpha, so the
     * bitmap takes 400 * 200 * 2 = 160,000 bytes.
     */
    private Canvas m_defaultCanvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565));
}
