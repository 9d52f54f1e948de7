package com.solvolio.commonlogos.visualcopy.tools

/**
 * Simple class that scales a value from one range to another.
 */
class Scaler {
    // Inclusive
    private val fromStart: Int
    // Exclusive
    private val fromEnd: Int
    // Inclusive
    private val toStart: Int
    // Exclusive
    private val toEnd: Int

    private val fromRange: Int
        get() = fromEnd - fromStart

    private val toRange: Int
        get() = toEnd - toStart

    /**
     * The single-range form starts both ranges at zero, so scaling maps [0, from) onto [0, to).
     */
    constructor(from: Int, to: Int) : this(0, from, 0, to)

    constructor(fromStart: Int, fromEnd: Int, toStart: Int, toEnd: Int) {
        this.fromStart = fromStart
        this.fromEnd = fromEnd
        this.toStart = toStart
        this.toEnd = toEnd
    }

    /**
     * Scales an x along a line. For instance, if original range
     * was [0,10]  and dest range is [0,100], x = 5 will scale to x = 50
     * @param x the x point to scale
     * @return the scaled point.
     */
    fun scale(x: Float): Float {
        // With a float result, a zero fromRange gives Infinity or NaN instead of throwing. For
        // example, (5 - 0) / 10 * 100 + 0 = 50.
        return (x - fromStart) / fromRange * toRange + toStart
    }

    /**
     * Scales an x along a line. For instance, if original range
     * was [0,10]  and dest range is [0,100], x = 5 will scale to x = 50
     * @param x the x point to scale
     * @return the scaled point.
     */
    fun scale(x: Int): Int {
        // toInt truncates toward zero, so 2.9 becomes 2. NaN becomes 0.
        return scale(x.toFloat()).toInt()
    }
}
