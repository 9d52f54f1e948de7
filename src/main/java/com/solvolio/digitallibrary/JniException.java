package com.solvolio.digitallibrary;

/**
 * JNI exception thrown by Logos code.
 */
public final class JniException extends RuntimeException {
    /**
     * Fixed serial id so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -4398697472754626459L;
}
