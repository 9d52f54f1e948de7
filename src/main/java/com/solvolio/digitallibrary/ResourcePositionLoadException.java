package com.solvolio.digitallibrary;

/**
 * This exception can be thrown by other classes in the digital library
 * if the resource position could not be loaded.
 */
public final class ResourcePositionLoadException extends RuntimeException
{
    private static final long serialVersionUID = -5819693573830526740L;

    public ResourcePositionLoadException(String message)
    {
        super(message);
    }

}
