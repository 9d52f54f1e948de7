/*
 * Interface for a native-facing display that reports whether it can measure text and whether it is
 * initialized, measures text, and sets its DPI.
 */
package com.solvolio.digitallibrary;

public interface LogosDisplay
{
    /**
     * Returns whether text measurement is supported.
     */
    public abstract boolean isMeasureSupported();

    public abstract void measureText(int countPair, int[] rubyMetrics);

    public abstract boolean isInitialized();

    public abstract boolean setDisplaySize(int deviceDPI, int desiredDPI);
}
