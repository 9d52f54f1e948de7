/*
 * Abstract request body whose bytes and headers WebServiceConnection.setContent writes.
 */
package com.solvolio.utility.net;

public abstract class WebServiceSendContent {
    public abstract byte[] getBytes();
    public abstract String getContentEncoding();
    public abstract String getContentType();
}
