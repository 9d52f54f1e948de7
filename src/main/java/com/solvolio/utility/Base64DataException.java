/*
 * Signals invalid Base64 data as an IOException carrying a message.
 */
package com.solvolio.utility;

import java.io.IOException;

public class Base64DataException extends IOException {
    public Base64DataException(String message)
    {
        super(message);
    }
}
