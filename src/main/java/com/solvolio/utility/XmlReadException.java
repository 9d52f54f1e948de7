/*
 * Checked exception thrown by the XML reading helpers, carrying either a message or a wrapped
 * parser or I/O exception.
 */
package com.solvolio.utility;

public class XmlReadException extends Exception {

    private static final long serialVersionUID = -696052947650658742L;

    public XmlReadException() {
        super();
    }

    public XmlReadException(String detailMessage) {
        super(detailMessage);
    }

    public XmlReadException(Exception throwable) {
        super(throwable);
    }

}
