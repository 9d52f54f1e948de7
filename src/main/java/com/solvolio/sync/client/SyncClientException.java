package com.solvolio.sync.client;

/**
 * Class for all thrown exceptions for the {@link SyncClient}
 */
public class SyncClientException extends Exception
{
    /**
     * Initializes a new instance of the {@link SyncClientException} class.
     */
    public SyncClientException()
    {
    }

    /**
     * Initializes a new instance of the {@link SyncClientException} class.
     *
     * @param message The error message that explains the reason for the exception.
     */
    public SyncClientException(String message)
    {
        super(message);
    }

    /**
     * Initializes a new instance of the {@link SyncClientException} class with a reference to the inner
     * exception that is the cause of this {@link SyncClientException}.
     *
     * @param message The error message that explains the reason for the exception.
     * @param inner The exception that is the cause of the current exception.
     */
    public SyncClientException(String message, Throwable inner)
    {
        super(message, inner);
    }
}
