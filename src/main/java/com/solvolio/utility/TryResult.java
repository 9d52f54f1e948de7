/*
 * Pairs a success flag with an optional result, and every failure without a value shares one
 * instance.
 */
package com.solvolio.utility;

/**
 * Returned from try* methods to indicate success and optional result.
 */
public final class TryResult<T> {
    private static final TryResult FAILED = new TryResult(false);

    @SuppressWarnings("unchecked")
    public static <T> TryResult<T> getFailed() {
        // The shared instance holds a null result, so the unchecked cast lets it serve for every
        // T.
        return FAILED;
    }

    public static <T> TryResult<T> create(boolean success, T result) {
        return new TryResult<T>(success, result);
    }

    private TryResult(boolean success) {
        this.success = success;
        this.result = null;
    }

    private TryResult(boolean success, T result) {
        this.success = success;
        this.result = result;
    }

    public final boolean success;
    public final T result;
}
