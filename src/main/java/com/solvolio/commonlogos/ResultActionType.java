/*
 * Kinds of action a result can request: open a document, or return document settings.
 */
package com.solvolio.commonlogos;

public enum ResultActionType
{
    OPEN_DOCUMENT,
    RETURN_DOCUMENT_SETTINGS
}
