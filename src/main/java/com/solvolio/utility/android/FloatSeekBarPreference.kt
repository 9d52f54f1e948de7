/*
 * Specialises the generic SeekBarPreference to Float values by reading and writing them through
 * Preference's float persistence calls. The shorter constructors pass 0 for any missing style
 * argument, and the one-argument form passes null attributes, before reaching the four-argument
 * one.
 */
package com.solvolio.utility.android

import android.content.Context
import android.util.AttributeSet

class FloatSeekBarPreference : SeekBarPreference<Float> {
    /**
     * Yields defaultValue when nothing has been persisted for this preference.
     */
    override fun getValue(defaultValue: Float): Float {
        return getPersistedFloat(defaultValue)
    }

    override fun persistValue(value: Float): Boolean {
        return persistFloat(value)
    }

    /**
     * @constructor
     * @see SeekBarPreference.SeekBarPreference
     */
    constructor(context: Context)
            : this(context, null, 0, 0) {
    }

    /**
     * @constructor
     * @see SeekBarPreference.SeekBarPreference
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : this(context, attrs, defStyle, 0) {
    }

    /**
     * @constructor
     * @see SeekBarPreference.SeekBarPreference
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
    }
}
