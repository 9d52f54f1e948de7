package com.solvolio.digitallibrary;

import android.graphics.Canvas;

/**
 * Supplies size, padding and a canvas for drawing; padding values go to the native layout along
 * with the size.
 */
public interface ResourceDisplayRenderer extends InputFieldRenderer
{
	/**
	 * Gets the height of the display (pixels).
	 */
	int getDisplayHeight();

	/**
	 * Gets the width of the display (pixels).
	 */
	int getDisplayWidth();
	
	/**
	 * Sets the size of the display (pixels).
	 */
	void setDisplaySize(int widthPixels, int heightPixels);

	boolean canDraw();
	boolean isSizeAdjustedToContents();

	/**
	 * Gets the minimum display width (pixels).
	 */
	int getMinimumDisplayWidth();

	/**
	 * Gets a Canvas for the next drawing operation.
	 */
	Canvas beginDraw();

	/**
	 * Informs the renderer that a drawing operation has finished
	 * @param canvas The canvas returned by beginDraw.
	 */
	public void endDraw(Canvas canvas);
	
	/**
	 * Controls whether the renderer redraws on its own; the rule it follows is set by each
	 * implementation.
	 */
	void setAutonomousRedraw(boolean autonomousRedraw);
	boolean getAutonomousRedraw();

	public int getBitmapPaddingLeft();
	public int getBitmapPaddingTop();
	public int getBitmapPaddingRight();
	public int getBitmapPaddingBottom();
}
