/*
 * Checked exception for XML writing failures, created empty or wrapping another exception as
 * cause.
 */
package com.solvolio.utility;

public class XmlWriteException extends Exception {

    private static final long serialVersionUID = 8009307654786848905L;


    public XmlWriteException() {
    }

    public XmlWriteException(Exception throwable) {
        super(throwable);
    }

}
