package com.solvolio.commonlogos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ResourceViewTextInputFieldBase;
import com.solvolio.digitallibrary.AndroidRenderer;
import com.solvolio.digitallibrary.AndroidSinaiClient;
import com.solvolio.digitallibrary.AndroidSinaiClientExerciser;
import com.solvolio.digitallibrary.ColorMap;
import com.solvolio.digitallibrary.InputFieldRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ScrollbarInfo;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.view.NonEditableEditText;

import java.util.List;

/** View that renders through an AndroidSinaiClientExerciser and supports scrolling, flinging and input fields.
 */
public final class AndroidSinaiClientExerciserView extends ViewGroup implements
        Flinger.HorizontalScrollProvider, Flinger.VerticalScrollProvider, Flinger.OnScrollByCallback
{
    /** Viewport size. Holds int[] so that it can pass itself to native as out param. Please
     * always fill the contents of this in sync with all the size params: viewportWidth, viewportHeight.
     */
    private final ViewSizeOutParam m_viewSize = new ViewSizeOutParam();
    
    /**
     * Renders into this view: the constructor points its renderer at this view and at
     * m_inputFieldRenderer.
     */
    private final AndroidSinaiClient m_sinaiClient;

    /** Exerciser, a C++ wrapper that Java can call into.
     */
    private final AndroidSinaiClientExerciser m_exerciser;
    
    /** Handles fling scrolling. */
    private Flinger m_flinger;

    /** Gesture detector that detects swipes. */
    private GestureDetector m_gestureDetector;
    
    /** Keeps track of any input fields that need native input fields */
    private List<ResourceViewTextInputFieldBase> m_textInputFields;
    
    /** Input fields requested during the current draw */
    private List<ResourceViewTextInputFieldBase> m_pendingTextInputFields;


    public AndroidSinaiClientExerciserView(Context context)
    {
        this(context, null);
    }

    public AndroidSinaiClientExerciserView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AndroidSinaiClientExerciserView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // ViewGroup skips onDraw by default; without this call nothing would be rendered.
        setWillNotDraw(false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        m_sinaiClient = new AndroidSinaiClient(displayMetrics.xdpi, displayMetrics.ydpi,
                ColorMap.createColorMap(ResourceDisplaySettings.ColorScheme.NORMAL), null);
        m_sinaiClient.getRenderer().setView(this);
        // m_inputFieldRenderer is a field initializer, so it is already set when the constructor
        // body runs.
        m_sinaiClient.getRenderer().setInputFieldRenderer(m_inputFieldRenderer);
        
        m_exerciser = new AndroidSinaiClientExerciser(m_sinaiClient);
        m_flinger = new Flinger(getContext(), this, this, this);
        m_gestureDetector = new GestureDetector(context, new OurGestureListener());
        
        m_textInputFields = Lists.newArrayList();
        m_pendingTextInputFields = Lists.newArrayList();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Native size is fetched unless both dimensions are EXACTLY and both scrollbar infos are
        // valid.
        boolean needsResize = true;
        final int paddingBottom = getPaddingBottom();
        final int paddingTop = getPaddingTop();
        final int heightPadding = paddingTop + paddingBottom;
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int widthPadding = paddingLeft + paddingRight;

        if (heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.EXACTLY)
        {
            needsResize = false;
        }

        if (!m_exerciser.getHorizontalScrollbarInfo().isValid() || !m_exerciser.getVerticalScrollbarInfo().isValid())
        {
            needsResize = true;
        }

        if (needsResize)
        {
            // Native code fills the int array; updateFromSizeParams then copies it into width and
            // height, capped and change-tracked.
            m_exerciser.getViewSize(m_viewSize.getSizeParams());
            m_viewSize.updateFromSizeParams();
        }

        if (widthMode == MeasureSpec.AT_MOST)
        {
            final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
            // AT_MOST keeps the native width but clamps it to the space left after padding, and
            // never below 0.
            m_viewSize.setWidth(Math.max(0, Math.min(m_viewSize.getWidth(), maxWidth)));
        }
        else if (widthMode == MeasureSpec.EXACTLY)
        {
            m_viewSize.setWidth(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - widthPadding));
        }
        else
        {
            // In UNSPECIFIED mode, padding is added to the minimum width even though padding is
            // added again when the dimension is set.
            m_viewSize.setWidth(Math.max(getSuggestedMinimumWidth() + widthPadding, m_viewSize.getWidth()));
        }

        if (heightMode == MeasureSpec.AT_MOST)
        {
            final int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - heightPadding;
            m_viewSize.setHeight(Math.max(0, Math.min(m_viewSize.getHeight(), maxHeight)));
        }
        else if (heightMode == MeasureSpec.EXACTLY)
        {
            m_viewSize.setHeight(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - heightPadding));
        }
        else
        {
            m_viewSize.setHeight(Math.max(getSuggestedMinimumHeight() + heightPadding, m_viewSize.getHeight()));
        }
        
        
        
        for (ResourceViewTextInputFieldBase input : m_textInputFields) {
        	// Children get exact specs from their field rects, so each input field is measured at
        	// the size the renderer asked for.
        	input.textView.measure(MeasureSpec.makeMeasureSpec(input.rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(input.rect.height(), MeasureSpec.EXACTLY));
        }
        
        // Tell the screen how big you want to be
        setMeasuredDimension(m_viewSize.getWidth() + widthPadding, m_viewSize.getHeight() + heightPadding);
    }

    /** ViewGroup way of providing layout parameters to the view. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        if (changed)
        {
            // Viewport size excludes padding; the native display size is updated only when a value
            // really changed.
            m_viewSize.setHeight(bottom - top - getPaddingBottom() - paddingTop);
            m_viewSize.setWidth(right - left - getPaddingRight() - paddingLeft);

            if (m_viewSize.hasChanged())
            {
                m_viewSize.clearChanged();
                m_exerciser.setDisplaySize(m_viewSize.getWidth(), m_viewSize.getHeight());
            }
        }
        
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            if (c.getTag() instanceof ResourceViewTextInputFieldBase) {
                ResourceViewTextInputFieldBase input = (ResourceViewTextInputFieldBase) c.getTag();
                Rect inputFieldRect = input.rect;
                
                // All edges are shifted by padding, so with padding of 10 a rect from 0 to 100 is
                // laid out from 10 to 110.
                c.layout(inputFieldRect.left + paddingLeft, inputFieldRect.top + paddingTop, inputFieldRect.right + paddingLeft, inputFieldRect.bottom + paddingTop);
            }
        }
        
    }


    /** Renders the active resource using Sinai. */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Clear out the InputField requests that will be re-filled in by
        // m_exerciser.render
        m_pendingTextInputFields.clear();
        
        AndroidRenderer renderer = m_sinaiClient.getRenderer();
        // The canvas is set only for the length of render() and cleared after, so the renderer
        // keeps no stale canvas.
        renderer.setCanvas(canvas, WorkState.NONE);
        m_exerciser.render();
        renderer.setCanvas(null, WorkState.NONE);
        
        // Cache the input fields requested here
        final List<ResourceViewTextInputFieldBase> pendingInputs = m_pendingTextInputFields;    

        // Update the layout
        post(new Runnable()
        {
            @Override
            public void run()
            {
                onNativeDrawCompleted(false, pendingInputs);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getActionMasked();
        
        // Keeps parent containers from taking over the gesture when this view can scroll; released
        // again on UP or CANCEL.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && canScroll())
        {
            // Touch start isn't given to the parent container in
            // case it decides to scroll
            // but once we give up some of that scroll, we want to still get
            // touch events so we can scroll
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        super.onTouchEvent(event);

        boolean result = m_gestureDetector.onTouchEvent(event);
        
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return result;

    }

    @Override
    public void scrollTo(int x, int y)
    {        
        // Restrict to our min and max scroll positions.
        super.scrollTo(Math.max(0, Math.min(getMaxScrollX(), x)), Math.max(0, Math.min(getMaxScrollY(), y)));
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv)
    {
        super.onScrollChanged(h, v, oldh, oldv);
        Log.d("AndroidSinaiClientExcerciserView", "onScrollChanged hScroll=" + h + ", vScroll=" + v);
        // Every scroll change, whether from a drag, a fling or scrollTo, is passed on to the
        // native side.
        m_exerciser.setHorizontalScrollPosition(h);
        m_exerciser.setVerticalScrollPosition(v);

    }

    /**
     * Flinger callback; the two flags are ignored and the move goes through scrollBy, so it is
     * clamped by scrollTo.
     */
    @Override
    public void scrollBy(int x, int y, boolean initialScroll, boolean keepScrolling)
    {
        // Take advantage of the scrolling we can do in Java
        super.scrollBy(x, y);
    }

    private int getMaxScrollX()
    {
        return computeMaxScroll(m_exerciser.getHorizontalScrollbarInfo());
    }

    private int getMaxScrollY()
    {
        return computeMaxScroll(m_exerciser.getVerticalScrollbarInfo());
    }

    /** Scroll range without the viewport, with negatives treated as 0. */
    private int computeMaxScroll(ScrollbarInfo scrollbarInfo)
    {
        if (!scrollbarInfo.isValid())
        {
            return 0;
        }
        return Math.round(Math.max(0.0f, scrollbarInfo.getRange()));
    }

    /**
     * Range plus viewport, with negatives treated as 0: range 400.4 and viewport 200 give 600.
     */
    private int computeScrollRange(ScrollbarInfo scrollbarInfo)
    {
        if (!scrollbarInfo.isValid())
        {
            return 0;
        }

        float scrollRange = scrollbarInfo.getRange();
        scrollRange = Math.max(0.0f, scrollRange);

        float viewSize = scrollbarInfo.getViewportSize();
        viewSize = Math.max(0.0f, viewSize);

        float scrollExtent = scrollRange + viewSize;
        return Math.round(scrollExtent);
    }

    @Override
    public int computeHorizontalScrollRange()
    {
        return computeScrollRange(m_exerciser.getHorizontalScrollbarInfo());
    }

    @Override
    public int computeVerticalScrollRange()
    {
        return computeScrollRange(m_exerciser.getVerticalScrollbarInfo());
    }

    @Override
    public int computeHorizontalScrollExtent()
    {
        return m_exerciser.getHorizontalScrollbarInfo().computeScrollExtent();
    }

    @Override
    public int computeVerticalScrollExtent()
    {
        return m_exerciser.getVerticalScrollbarInfo().computeScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset()
    {
        return m_exerciser.getHorizontalScrollbarInfo().computeScrollOffset();
    }

    @Override
    public int computeVerticalScrollOffset()
    {
        return m_exerciser.getVerticalScrollbarInfo().computeScrollOffset();
    }

    /** @return true if horizontal or vertical scrolling is possible. */
    private boolean canScroll()
    {
        return getMaxScrollX() > 0 || getMaxScrollY() > 0;
    }

    /** Starts a fling. This only makes sense if we use Flinger, which we do. */
    private void startFling(int velocityX, int velocityY)
    {
        m_flinger.startFling(getHandler(), velocityX, velocityY);
    }

    /** Stops a fling. This only makes sense if we use Flinger, which we do. */
    private void stopFling()
    {
        m_flinger.forceStopFling();
    }
    


    /** Keeps the viewport size up to date. Java can't pass "out
     * parameters" to functions, so we have to instead pass this object that
     * gets updated by calling updateFromSizeParams().
     */
    private static class ViewSizeOutParam
    {
        private int m_width;
        private int m_height;

        /** This defines the parameter format: int[]{viewportWidth,
         * viewportHeight} . */
        private int[] m_sizeParams = new int[2];
        private boolean m_changed;

        public ViewSizeOutParam()
        {
        }

        public void setHeight(int height)
        {
            height = saturatedMeasureSpecSize(height);
            // The changed flag stays set until clearChanged(), even if the value later goes back
            // to what it was.
            m_changed = m_changed || height != m_height;
            m_height = height;
        }

        public int getHeight()
        {

            return m_height;
        }

        public void setWidth(int width)
        {
            width = saturatedMeasureSpecSize(width);
            m_changed = m_changed || width != m_width;
            m_width = width;
        }

        public int getWidth()
        {
            return m_width;
        }

        @Override
        public String toString()
        {
            return new StringBuilder().append("ViewSizeOutParam[width=").append(m_width).append(", height=")
                    .append(m_height).append(", changed=").append(m_changed).append("]").toString();
        }

        /** Returns the size param array. The array's length will be at least 2, where
         * the first element represents width and the second represents height. */
        public int[] getSizeParams()
        {
            return m_sizeParams;
        }

        /** Updates this object's width and height using values from the size parameter
         * array. You should call this after passing the array to native code. */
        public void updateFromSizeParams()
        {
            setWidth(m_sizeParams[0]);
            setHeight(m_sizeParams[1]);
        }

        public boolean hasChanged()
        {
            return m_changed;
        }

        public void clearChanged()
        {
            m_changed = false;
        }
        
        /** Caps a width or height at 1048575 (0xFFFFF) pixels. */
        private static int saturatedMeasureSpecSize(int value) 
        {
            // Equals 2^20 - 1; larger sizes are saturated and smaller ones pass through, including
            // negatives.
            final int maxSize = 1048575;
            if (value > maxSize) {
                value = maxSize;
            }
            return value;
        }
    }

    /** Handles gesture detection: scrolling and flinging. */
    public class OurGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // returning true lets the detector receive the rest of the gesture
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (canScroll())
            {
                stopFling();
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (canScroll())
            {
                startFling(Math.round(velocityX), Math.round(velocityY));

                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /** Default implementation of ResourceViewTextInputField. This will create a basic empty EditText for the client developer to insert strings into.
     * 
     */
    private static class StockTextInputField extends ResourceViewTextInputFieldBase {
        
        private String hintText;
        private boolean isMultiline;

        
        StockTextInputField(Rect r, String id, String hintText, boolean isMultiline) {
            this.inputId = id;
            this.rect = r;
            this.hintText = hintText;
            this.isMultiline = isMultiline;
        }
        
        @Override
        public boolean update(ResourceViewTextInputFieldBase oldInputField) {
            boolean hasChanged = false;
            if (!rect.equals(oldInputField.rect)) {
                // Copies the new rect into this existing field; the argument is the field from the
                // latest draw, despite its name.
                rect = oldInputField.rect;
                hasChanged = true;
            }
            
            return hasChanged;
        }
        
        @Override
        public void createEditText(Context context) {
            NonEditableEditText editText = new NonEditableEditText(context);
            editText.setHint(hintText);
            editText.setTag(this);
            editText.setSingleLine(!isMultiline);
            editText.setGravity(Gravity.LEFT | Gravity.TOP);
            textView = editText;
        }
        
        @Override
        public boolean equals(Object o)
        {
            // Just check that this is the same input field.
            if (o instanceof StockTextInputField) {
                StockTextInputField otherField = (StockTextInputField)o;
                return inputId.equals(otherField.inputId);
            } else {
                return false;
            }
        }
        
        @Override
        public int hashCode()
        {
            return inputId.hashCode();
        }
        
        @Override
        public String toString() {
            return String.format("StockTextInputField(id=%s, rect=%s)", inputId, rect);
        }
        
        @Override
        public void close() {}
        
    }
    
    /** Implements the InputFieldRenderer interface and should receive callbacks from the sinaiClient during the draw call.
     */
    private final InputFieldRenderer m_inputFieldRenderer = new InputFieldRenderer() {

        @Override
        public void addInputField(Rect rect, String id, String hintText, boolean isMultiline) {
            StockTextInputField input = new StockTextInputField(rect, id, hintText, isMultiline);
            // Keeps at most one request per id, and the latest one moves to the end of the list.
            if (m_pendingTextInputFields.remove(input)) {
                Log.d("AndroidSinaiClientExcerciserView", "removed existing field from pendingTextInputUpdate" + " field=" + input);
            }
            m_pendingTextInputFields.add(input);
            Log.d("AndroidSinaiClientExcerciserView", "Adding field to pendingTextInputUpdate" + " field=" + input);
        }
    };
    
    @Override
    public void completeScroll(){
        //do nothing
    }
    
    /** Syncs the input field views with the input fields requested during the last draw. */
    private void onNativeDrawCompleted(boolean isPostCacheRender, List<ResourceViewTextInputFieldBase> inputFields) {
                
        // Does nothing when neither list has entries; it checks the live pending list rather than
        // the inputFields snapshot.
        if (!m_pendingTextInputFields.isEmpty() || !m_textInputFields.isEmpty()) {
            
            // Existing views are reused so that focus/keyboard is not lost if the views are already present.
            
            boolean refreshLayout = false;  // assume no updates for now.
            List<ResourceViewTextInputFieldBase> newInputFields = Lists.newArrayListWithCapacity(inputFields.size());
            for ( ResourceViewTextInputFieldBase newInput : inputFields ) {
                
                ResourceViewTextInputFieldBase existingInput = null;
                for ( ResourceViewTextInputFieldBase e : m_textInputFields ) {
                    if ( e.inputId.equals(newInput.inputId) ) {
                        existingInput = e;
                        break;
                    }
                }
                
                if ( existingInput == null ) {
                    // new input.
                    newInputFields.add(newInput);
                    // The edit text has to exist before addView; its tag points back to the field
                    // so onLayout can find its rect.
                    newInput.createEditText(getContext());
                    addView(newInput.textView);
                    refreshLayout = true;
                } else {
                    boolean hasChanged = existingInput.update(newInput);
                    if (hasChanged) {
                        refreshLayout = true;
                    }
                    // Remove the existing one from its current position (could be anywhere in the list) and add it to the end of the list.
                    newInputFields.remove(existingInput);
                    newInputFields.add(existingInput);
                    // Fields that matched are taken out of the old list, so anything left over was
                    // not requested in this draw.
                    m_textInputFields.remove(existingInput);
                }
            }
            
            // Go through whatever's left on the oldinput fields and remove them
            for ( ResourceViewTextInputFieldBase oldInput : m_textInputFields ) {
                // Views for fields that were not requested this time are removed.
                removeView(oldInput.textView);
                refreshLayout = true;
            }
            
            m_textInputFields = newInputFields;
            if (refreshLayout) {
                requestLayout();
            }
        } 
        
        if (isPostCacheRender) {
            // Only a post-cache render triggers a redraw; the onDraw path passes false, which
            // avoids an endless draw loop.
            invalidate();
        }
    }
}
