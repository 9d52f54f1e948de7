/*
 * Builds its view as a vertical layout with the base preference view on top and a TickMarkSeekBar
 * under it. Each bind maps value indexes to bar positions, where position p stands for index
 * minIndex + p × step. Until setData supplies values, binding leaves the bar unset, and setData
 * and setTickMarkColor both call notifyChanged to rebind. A user move looks up the value and asks
 * the change listener, then either persists the value or snaps the bar back to the stored value's
 * position.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference that picks one of a list of values with a seek bar under its title and summary.
 * The seek bar steps through the value indexes from the minimum to the maximum index; tick marks
 * show the steps, with a taller one at the default index. A value the user picks goes to the
 * preference change listener and, if accepted, is persisted by the subclass.
 */
public abstract class SeekBarPreference<T> extends Preference implements SeekBar.OnSeekBarChangeListener {

    private T[] m_values;
    private int m_maxIndex;
    private int m_minIndex;
    /**
     * setData keeps this at least 1, since it divides positions and steps the index loop.
     */
    private int m_step = 1;
    private int m_defaultIndex;
    private int m_tickMarkColor = Color.GRAY;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The persisted value, or defaultValue if there is none.
     */
    protected abstract T getValue(T defaultValue);

    /**
     * @return false if the value was not persisted
     */
    protected abstract boolean persistValue(T value);

    /**
     * @param maxIndex the highest index of values that can be picked
     * @param minIndex the lowest index of values that can be picked
     * @param step the number of indexes between two seek bar positions
     * @param defaultIndex the index of the default value
     */
    public void setData(int maxIndex, int minIndex, int step, int defaultIndex, T[] values) {
        m_maxIndex = maxIndex;
        m_minIndex = minIndex;
        m_step = Math.max(1, step);
        m_defaultIndex = defaultIndex;
        m_values = values;
        notifyChanged();
    }

    public void setTickMarkColor(int color) {
        m_tickMarkColor = color;
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(layout),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TickMarkSeekBar seekBar = new TickMarkSeekBar(getContext());
        // This id lets onBindView find the bar again in the created view.
        seekBar.setId(android.R.id.progress);
        int padding = LengthUtility.scaleDipToPx(16);
        seekBar.setPadding(padding, padding / 2, padding, padding);
        layout.addView(seekBar,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TickMarkSeekBar seekBar = view.findViewById(android.R.id.progress);
        if (seekBar == null || m_values == null)
            return;

        // Integer division drops a partial step: indexes 0 to 10 with step 3 give a maximum of 3,
        // so there are stops for indexes 0, 3, 6 and 9, and index 10 cannot be reached.
        int positions = (m_maxIndex - m_minIndex) / m_step;
        // The listener is detached while the bar is set up, so these programmatic changes never
        // reach this preference.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(positions);
        seekBar.setNumTicks(positions);
        // The default index becomes a position too; with minimum 2, step 2 and default 6 it is
        // position 2.
        seekBar.setDefaultIndex((m_defaultIndex - m_minIndex) / m_step);
        seekBar.setTickColor(m_tickMarkColor);
        seekBar.setProgress((getCurrentIndex() - m_minIndex) / m_step);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The index of the persisted value; the default index if it is not one of the values.
     */
    private int getCurrentIndex() {
        // The default value is passed in, so a preference with nothing stored still has a value to
        // match.
        T value = getValue(m_values[m_defaultIndex]);
        // Only indexes the bar can reach are compared, so a stored value that falls between steps
        // gives the default index.
        for (int index = m_minIndex; index <= m_maxIndex; index += m_step) {
            if (m_values[index].equals(value))
                return index;
        }
        return m_defaultIndex;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || m_values == null)
            return;

        // This reverses the position mapping: with minimum 2 and step 2, progress 3 picks index 8.
        T value = m_values[m_minIndex + progress * m_step];
        // A value the listener rejects is not persisted, and the bar jumps back to the position of
        // the stored value.
        if (callChangeListener(value))
            persistValue(value);
        else
            seekBar.setProgress((getCurrentIndex() - m_minIndex) / m_step);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
