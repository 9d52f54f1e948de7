/*
 * Holds a success flag and a message for a product activation; the flag is a Boolean, so
 * getSuccess returns null until it is set.
 */
package com.solvolio.commonlogos;

public final class ProductActivationResponse {
    private Boolean m_success;
    private String m_message;

    public Boolean getSuccess() {
        return this.m_success;
    }

    public void setSuccess(Boolean success) {
        this.m_success = success;
    }

    public String getMessage() {
        return this.m_message;
    }

    public void setMessage(String message) {
        this.m_message = message;
    }
}
