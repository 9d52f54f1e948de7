/*
 * Checked exception with a message, an optional cause and an optional integer error code, through
 * which the connection and request classes report every failure.
 */
package com.solvolio.utility.net;

public class WebServiceException extends Exception
{
    private static final long serialVersionUID = -2798514890036523555L;

    private final WebServiceResponse m_response;
    /**
     * Boxed so that null marks exceptions built without a code; only the int constructor sets it.
     */
    private final Integer m_errorCode;


    public WebServiceException(String message, Throwable cause)
    {
        super(message, cause);

        m_response = null;
        m_errorCode = null;
    }

    public WebServiceException(String message)
    {
        super(message);

        m_response = null;
        m_errorCode = null;
    }

    public WebServiceException(int errorCode, String message)
    {
        super(message);

        m_errorCode = errorCode;
        m_response = null;

    }

    public WebServiceResponse getResponse()
    {
        return m_response;
    }

    public Integer getErrorCode() { return m_errorCode; }
}
