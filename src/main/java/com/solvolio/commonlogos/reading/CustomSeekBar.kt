/*
 * Extends the AppCompat seek bar so it paints a marker bitmap at a chosen progress value, beneath
 * the normal track and thumb. Both constructors rasterize the marker drawable once into dotBitmap.
 * setDot and clearDot store the marker value in dotPosition, and onDraw maps that value onto the
 * padded track width.
 */
package com.solvolio.commonlogos.reading

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.R
import kotlin.math.roundToLong

class CustomSeekBar : AppCompatSeekBar {
    /**
     * -1 is the no-marker value that onDraw checks before drawing anything.
     */
    private var dotPosition = -1
    private var dotBitmap : Bitmap? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBitmap()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBitmap()
    }

    /* playback position should be between min and max range */
    fun setDot(dotPosition : Int) {
        this.dotPosition = dotPosition
        if (dotPosition == -1) {
            invalidate()
        }
    }

    fun clearDot() {
        dotPosition = -1
        invalidate()
    }

    private fun setBitmap() {
        val drawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.seek_bar_previous_position)!!
        val canvas = Canvas()
        // The bitmap size comes from the drawable's intrinsic size, so the drawable must report
        // positive dimensions.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        dotBitmap = bitmap
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        if (dotPosition != -1 && dotBitmap != null) {
            val startPointX = left + paddingLeft
            val endPointX = right - paddingRight
            val spaceBetweenStartAndEnd = endPointX - startPointX
            // Despite its name, this holds the marker's x offset along the track. For example, a
            // 460px track with dotPosition 50 and max 100 gives 230.
            val pixelsPerUnit : Float = (spaceBetweenStartAndEnd * dotPosition).toFloat() / max
            // Adds thumbOffset and half the bitmap width, so with thumbOffset 10 and a 16px
            // bitmap, 230 becomes 248.
            val dotLeftX = pixelsPerUnit.roundToLong() + thumbOffset + (dotBitmap!!.width / 2).toLong()

            // Centres the marker vertically in the padded content area, then subtracts half the
            // bitmap height.
            val dotY = paddingTop + (height - paddingTop - paddingBottom) / 2
            val dotLeftYOffset = (dotBitmap!!.height / 2).toFloat()

            canvas.drawBitmap(dotBitmap!!, dotLeftX.toFloat(), dotY - dotLeftYOffset, null)
        }
        // The marker is drawn before super, so the track and thumb paint over it.
        super.onDraw(canvas)
    }

    companion object
}
