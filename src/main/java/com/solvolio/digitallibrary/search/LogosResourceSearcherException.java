/*
 * Checked exception that LogosResourceSearcher raises when verse-map data cannot resolve a
 * reference range.
 */
package com.solvolio.digitallibrary.search;

public final class LogosResourceSearcherException extends Exception {
    private static final long serialVersionUID = 1L;

    public LogosResourceSearcherException(String message) {
        super(message);
    }
}
