package com.solvolio.utility;

/**
 * Some methods need a way to report errors, either through the return result or by throwing an
 * exception.
 *
 * {@link #tryThrow(Exception)} gives client the flexibility to throw if the caller requested it by
 * passing {@code ThrowOnError.TRUE}, else just return the error to the caller as the result.
 */
public enum ThrowOnError {
    /**
     * Declared order matters for any ordinal use: FALSE is ordinal 0 and TRUE is 1.
     */
    FALSE,
    TRUE;

    /**
     * Throws the specified exception if the enum value is TRUE, otherwise just return false.
     */
    public boolean tryThrow(RuntimeException e) throws RuntimeException {
        if (this == TRUE) {
            throw e;
        }
        return false;
    }

    /**
     * Throws the specified exception if the enum value is TRUE, otherwise just return false.
     */
    public boolean tryThrow(Exception e) throws Exception {
        if (this == TRUE) {
            throw e;
        }
        return false;
    }
}
