/*
 * An exception whose message and stack trace come from its own fields, neither of which this class
 * assigns.
 */
package com.solvolio.readersuite.reporting;

@SuppressWarnings("serial")
public class MonoException extends Exception {
    private String message;
    private StackTraceElement[] stack;

    @Override
    public StackTraceElement[] getStackTrace() {
        return stack;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
